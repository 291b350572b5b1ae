/*
 * Supplier over one captured object, interpreted by kind. Kind 0 builds a StemGroupView from a
 * Context, 1 returns a score item's layoutDetails result, and any other kind returns a switcher's
 * scrollable target offset.
 */
package com.calbeza.lateralswitcher;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class ContextSupplier implements Function0 {
    public final int kind;
    public final Object target;

    public ContextSupplier(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object obj = this.target;
        // Each branch casts the same field to a different type, so kind and object must be chosen
        // together by whoever builds this supplier.
        switch (kind) {
            case 0:
                FutsalTimerHeader.Companion companion = FutsalTimerHeader.companion;
                return new StemGroupView((Context) obj);
            case 1:
                return LateralScoreItem.layoutDetails((LateralScoreItem) obj);
            default:
                return LateralSwitcher2.getScrollableTargetOffset((LateralSwitcher2) obj);
        }
    }
}
