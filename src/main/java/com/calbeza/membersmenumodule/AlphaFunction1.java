/*
 * Single-argument callback whose action is chosen by classId. It sets alpha or Y on the held view,
 * or passes the argument together with the held object to a static helper. Each case casts the
 * target, so its runtime type must match the branch.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.data.TopicStem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AlphaFunction1 implements Function1 {

    public final Object target;

    public final int classId;

    public AlphaFunction1(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        // Example: classId 1 with 12.5f sets the AlertsPopupView's Y to 12.5 and returns Unit. Any
        // value of 3 or more uses the TickIndicator helper.
        switch (this.classId) {
            case 0: {
                // A null argument throws NullPointerException when it is unboxed.
                float alpha = (Float) obj;
                MembersMenuView2.Companion companion = MembersMenuView2.Companion;
                ((MembersMenuView2) this.target).setAlpha(alpha);
                return unit;
            }
            case 1: {
                float y = (Float) obj;
                // reads the field so that the class is initialised
                int init = AlertsPopupView.staticInit;
                ((AlertsPopupView) this.target).setY(y);
                return unit;
            }
            case 2:
                return ReferFriendOfferView.fullNameFieldView$lambda$17((TopicStem) this.target, (String) obj);
            default:
                return MembersMenuSelector.TickIndicator.set_mask_delegate$lambda$1((MembersMenuSelector.TickIndicator) this.target, ((Float) obj).floatValue());
        }
    }
}
