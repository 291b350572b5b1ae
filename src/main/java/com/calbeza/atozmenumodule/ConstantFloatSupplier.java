/*
 * A zero-argument function that returns, boxed as a Float, the float fixed at construction on
 * every call. The mode only chooses which companion or constant is read first, never the value
 * returned.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.lateralswitcher.LateralSwitcher2;

import kotlin.jvm.functions.Function0;

public final class ConstantFloatSupplier implements Function0 {
    public final int mode;
    public final float value;

    /**
     * The argument order is value then mode, the reverse of the field order. Any mode other than 0
     * or 1, such as 3, takes the default branch.
     */
    public ConstantFloatSupplier(float f, int i) {
        this.mode = i;
        this.value = f;
    }

    @Override
    public final Object invoke() {
        // The value is read once before the switch, so every branch returns the same stored
        // number.
        float f = this.value;
        switch (this.mode) {
            case 0: {
                AtoZMenu.Companion companion = AtoZMenu.Companion;
                return f;
            }
            case 1: {
                int n = LoggedInHeaderView2.MARGIN_DP;
                return f;
            }
            default: {
                LateralSwitcher2.Companion companion = LateralSwitcher2.Companion;
                return f;
            }
        }
    }
}
