/*
 * No-argument callback that, by classId, runs a MembersMenuImageItem helper, refreshes an
 * InPlayOfferView, or builds a new ValidatedScrollView.
 */
package com.calbeza.membersmenumodule;

import android.content.Context;

import com.calbeza.gen6.ui.ValidatedScrollView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OfferBadgeCallback implements Function0 {

    public final Object target;

    public final int classId;

    public OfferBadgeCallback(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        // Case 1 runs for its effect and returns Unit. The default case needs the target to be a
        // Context and creates a new view on every call.
        switch (this.classId) {
            case 0:
                return MembersMenuImageItem.setupGestures$lambda$3$1((MembersMenuImageItem) this.target);
            case 1: {
                // reads the field so that the class is initialised
                int init = InPlayOfferView.staticInit;
                ((InPlayOfferView) this.target).refresh();
                return Unit.INSTANCE;
            }
            default: {
                // The companion is read but never used.
                OfferTermsPopup.Companion companion = OfferTermsPopup.Companion;
                return new ValidatedScrollView((Context) this.target);
            }
        }
    }
}
