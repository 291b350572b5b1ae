/*
 * Supplier bound to a layout view, dispatched by kind. Kind 0 makes the home score cell notify its
 * width, kind 1 runs the container layout of a LateralSwitcherView3, and any other kind expands a
 * SwitcherItemView2.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.jvm.functions.Function0;

public final class ZSwitchSupplier implements Function0 {
    public final int kind;
    public final LayoutView target;

    public ZSwitchSupplier(LayoutView layoutView, int kind) {
        this.kind = kind;
        this.target = layoutView;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        LayoutView layoutView = this.target;
        // Each branch casts the captured layout view to a different class, so a mismatched kind
        // fails with ClassCastException only when invoked.
        switch (kind) {
            case 0:
                return LateralSwitcherCell.HomeScoreCell.invokeNotifyWidth((LateralSwitcherCell.HomeScoreCell) layoutView);
            case 1:
                return LateralSwitcherView3.runContainerLayout((LateralSwitcherView3) layoutView);
            default:
                return SwitcherItemView2.expandStatic((SwitcherItemView2) layoutView);
        }
    }
}
