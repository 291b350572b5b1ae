/*
 * Supplier bound to a layout view. Kind 0 makes the away score cell notify its width, and any
 * other kind returns the switcher's scroll content position.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.jvm.functions.Function0;

public final class ZFunctionSupplier implements Function0 {
    public final int kind;
    public final LayoutView target;

    public ZFunctionSupplier(LayoutView layoutView, int kind) {
        this.kind = kind;
        this.target = layoutView;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        LayoutView layoutView = this.target;
        // Every value except 0 reaches the default, so the target must be a LateralSwitcher2 for
        // those kinds.
        switch (kind) {
            case 0:
                return LateralSwitcherCell.AwayScoreCell.invokeNotifyWidth((LateralSwitcherCell.AwayScoreCell) layoutView);
            default:
                return LateralSwitcher2.getScrollContentPos((LateralSwitcher2) layoutView);
        }
    }
}
