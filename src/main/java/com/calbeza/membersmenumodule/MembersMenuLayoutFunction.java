/*
 * Turns three layout-related callbacks into a Kotlin Function0. Kind selects the handler and the
 * cast applied to the stored view.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class MembersMenuLayoutFunction implements Function0 {
    public final int kind;
    public final ComponentView target;

    @Override // kotlin.jvm.functions.Function0
            public final java.lang.Object invoke() {
        switch (this.kind) {
            case 0:
                // Kind 0 requires the target to be a MembersMenuSelector.TickIndicator, even
                // though the field is typed as ComponentView.
                return MembersMenuSelector.MembersMenuButton.hideTick((MembersMenuSelector.TickIndicator) this.target);
            case 1:
                return MembersMenuPanel.MembersMenuItemView.openUrlCallback((MembersMenuPanel.MembersMenuItemView) this.target);
            default:
                // Any kind other than 0 or 1 passes the target as a PromoOfferView to
                // recordTitleWidthCallback.
                return PromoOfferView.recordTitleWidthCallback((PromoOfferView) this.target);
        }
    }

    public MembersMenuLayoutFunction(ComponentView componentView, int kind) {
        this.kind = kind;
        this.target = componentView;
    }
}
