/*
 * No-argument callback that, by classId, updates a ReferAFriendItem, returns results of helpers
 * for menu views, or builds a new SingleLineTextView on a Context.
 */
package com.calbeza.membersmenumodule;

import android.content.Context;

import com.calbeza.gen6.ui.SingleLineTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SwitchFunction0B implements Function0 {

    public final Object target;

    public final int classId;

    public SwitchFunction0B(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            // Runs update() for its effect and returns Unit.
            case 0: {
                // reads the field so that the class is initialised
                int init = ReferAFriendItem.staticInit;
                ((ReferAFriendItem) this.target).update();
                return Unit.INSTANCE;
            }
            case 1:
                return MembersMenuPanel.MembersMenuHintView.label_delegate$lambda$3$lambda$1((MembersMenuPanel.MembersMenuHintView) this.target);
            case 2:
                return TimezoneSelector.popup_delegate$lambda$11((TimezoneSelector) this.target);
            // The target must be a Context here; the OfferTermsPopup companion is read but never
            // used.
            case 3: {
                OfferTermsPopup.Companion companion = OfferTermsPopup.Companion;
                return new SingleLineTextView((Context) this.target);
            }
            // Values 4 and up, and negatives, treat the target as a MembersMenuBar.
            default:
                return MembersMenuBar.indicator_delegate$lambda$0((MembersMenuBar) this.target);
        }
    }
}
