/*
 * Supplies the float given to its constructor on each invoke. The value is never changed and is
 * returned boxed as a Float.
 */
package com.calbeza.racingnavbar;

import kotlin.jvm.functions.Function0;

/**
 * Supplies a fixed float value.
 */
public final class NavBarTertiaryFloatSupplier implements Function0 {

    public final float value;

    public NavBarTertiaryFloatSupplier(float value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        RacesNavBar.Companion companion = RacesNavBar.Companion;
        return this.value;
    }
}
