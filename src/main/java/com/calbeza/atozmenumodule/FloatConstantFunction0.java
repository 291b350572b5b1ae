/*
 * Supplies a fixed boxed Float chosen at construction: kind 0 yields 1.0 and any other kind yields
 * 0.0.
 */
package com.calbeza.atozmenumodule;

import kotlin.jvm.functions.Function0;

public final class FloatConstantFunction0 implements Function0 {
    public final int kind;

    public FloatConstantFunction0(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                int defaultVar = TogglePanel.$stable;
                return Float.valueOf(1.0f);
            default:
                int alphaFloor = ChangeSportTooltipView.$stable;
                // Every non-zero kind, such as 1 or -3, lands here.
                return Float.valueOf(0.0f);
        }
    }
}
