/*
 * Returns the float captured at construction on every invoke; it comes back boxed as a Float
 * because invoke returns Object.
 */
package com.calbeza.racingnavbar;

import kotlin.jvm.functions.Function0;

/**
 * Supplies a fixed float value.
 */
public final class NavBarFloatSupplier implements Function0 {

    public final float value;

    public NavBarFloatSupplier(float value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        RacingNavBarView.Companion companion = RacingNavBarView.Companion;
        return this.value;
    }
}
