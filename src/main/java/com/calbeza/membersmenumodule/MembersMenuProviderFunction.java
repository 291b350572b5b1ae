/*
 * Wraps three no-argument layout callbacks in a Kotlin Function0. Kind chooses whether the stored
 * LayoutView is treated as an AlertsPopupView, a MembersMenuView or a MembersMenuItem3.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.jvm.functions.Function0;

public final class MembersMenuProviderFunction implements Function0 {
    public final int kind;
    public final LayoutView target;

    @Override // kotlin.jvm.functions.Function0
            public final java.lang.Object invoke() {
        switch (this.kind) {
            case 0:
                // The result is whatever the static action returns, passed through unchanged.
                return AlertsPopupView.checkEmptyStateAction((AlertsPopupView) this.target);
            case 1:
                return MembersMenuView.onSyncHeight((MembersMenuView) this.target);
            default:
                return MembersMenuItem3.onTitleWidthChanged((MembersMenuItem3) this.target);
        }
    }

    public MembersMenuProviderFunction(LayoutView layoutView, int kind) {
        this.kind = kind;
        this.target = layoutView;
    }
}
