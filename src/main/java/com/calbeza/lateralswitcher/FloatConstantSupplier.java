/*
 * Supplies the team name popup's default rectangle for kind 0, or the boxed float 9.0 for any
 * other kind.
 */
package com.calbeza.lateralswitcher;

import kotlin.jvm.functions.Function0;

public final class FloatConstantSupplier implements Function0 {
    public final int kind;

    public FloatConstantSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        switch (kind) {
            case 0:
                return MatchAdvantageView.TeamNamePopup.getDefaultPopupRect();
            default:
                LateralSwitcherItem3.Styles styles = LateralSwitcherItem3.styles;
                // The constant comes back boxed as an Object, so callers must cast it to Float to
                // use it numerically.
                return Float.valueOf(9.0f);
        }
    }
}
