/*
 * Returns the float captured by the constructor each time it is invoked, boxed to Float because
 * invoke returns Object.
 */
package com.calbeza.racingswitcher;

import kotlin.jvm.functions.Function0;

/**
 * Supplies a fixed float value.
 */
public final class SwitcherAlphaSupplier implements Function0 {

    public final float value;

    public SwitcherAlphaSupplier(float value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        SwitcherCard.Companion companion = SwitcherCard.Companion;
        return this.value;
    }
}
