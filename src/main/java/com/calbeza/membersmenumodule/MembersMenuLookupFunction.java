/*
 * Routes six no-argument callbacks through one Kotlin Function0. For each kind, the untyped target
 * is cast to a popup, a menu view, an offer panel or a menu view, or for kind 3 to a String.
 */
package com.calbeza.membersmenumodule;

import kotlin.jvm.functions.Function0;

public final class MembersMenuLookupFunction implements Function0 {
    public final int kind;
    public final Object target;

    @Override // kotlin.jvm.functions.Function0
            public final java.lang.Object invoke() {
        switch (this.kind) {
            case 0:
                return AlertsPopupView.onItemsRemovedAction((AlertsPopupView) this.target);
            case 1:
                return InactivityTimeMenu.closePopupCallback((InactivityTimeMenu) this.target);
            case 2:
                return MembersMenuView.onHeaderLayout((MembersMenuView) this.target);
            case 3:
                // Here the target holds a String rather than a view, so a view target would fail
                // the cast.
                return MembersMenuItem3.navigateTo((String) this.target);
            case 4:
                return OfferPanel.onTitleLaidOut((OfferPanel) this.target);
            default:
                // Kinds 5 and above pass the target as a MembersMenuView3 to
                // scheduleLayoutCallback.
                return MembersMenuView3.scheduleLayoutCallback((MembersMenuView3) this.target);
        }
    }

    public MembersMenuLookupFunction(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
