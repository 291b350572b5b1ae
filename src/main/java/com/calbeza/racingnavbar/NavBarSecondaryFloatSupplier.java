/*
 * Returns the float fixed at construction every time it is invoked. Because invoke returns Object,
 * the caller receives it boxed as a Float.
 */
package com.calbeza.racingnavbar;

import kotlin.jvm.functions.Function0;

/**
 * Supplies a fixed float value.
 */
public final class NavBarSecondaryFloatSupplier implements Function0 {

    public final float value;

    public NavBarSecondaryFloatSupplier(float value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        RacesNavBar.OfferRace.Companion companion = RacesNavBar.OfferRace.Companion;
        return this.value;
    }
}
