/*
 * No-argument supplier that, by classId, builds a RefreshButton on a Context, reads a height
 * value, or returns a result from a static helper of a menu view.
 */
package com.calbeza.membersmenumodule;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class SwitchFunction0 implements Function0 {

    public final Object target;

    public final int classId;

    public SwitchFunction0(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        // Cases 0 and 1 read a static member before acting so the related class is initialised.
        // Case 0 returns a new button on every call.
        switch (this.classId) {
            case 0: {
                // reads the field so that the class is initialised
                int init = InPlayOfferView.staticInit;
                return new RefreshButton((Context) this.target);
            }
            case 1: {
                int init = AlertsPopupView.staticInit;
                return ((EventAlertSubscriptionView) this.target).getHeightValue();
            }
            case 2:
                return MembersMenuView.notification$lambda$4((MembersMenuView) this.target);
            case 3:
                return BannerView.titleLabel$lambda$0((BannerView) this.target);
            default:
                return MembersMenuView3.botStrip$lambda$5((MembersMenuView3) this.target);
        }
    }
}
