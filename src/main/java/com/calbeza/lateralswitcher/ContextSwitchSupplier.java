/*
 * Supplier over one captured object, dispatched by kind. Kind 0 creates a LateralSwitcherItem from
 * a Context, 1 centres a score vertically, 2 centres a row's timer wrapper, and any other kind
 * refreshes a switcher's classification colours.
 */
package com.calbeza.lateralswitcher;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.jvm.functions.Function0;

public final class ContextSwitchSupplier implements Function0 {
    public final int kind;
    public final Object target;

    public ContextSwitchSupplier(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                int itemSpacing = LateralSwitcherItemHost.ITEM_SPACING;
                return new LateralSwitcherItem((Context) obj);
            case 1:
                // This branch casts only to the base LayoutView, so any layout view is accepted
                // here, unlike the narrower casts in the other branches.
                return LateralSwitcherCell.applyCenterScoreVertically((LayoutView) obj);
            case 2:
                return LateralSwitcherRow.centerTimerWrapperAction((LateralSwitcherRow) obj);
            default:
                return InplayLateralSwitcher.refreshClassificationColours((InplayLateralSwitcher) obj);
        }
    }
}
