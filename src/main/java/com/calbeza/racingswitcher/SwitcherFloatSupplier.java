/*
 * Returns the float passed to the constructor on every invoke, boxed as a Float for the Object
 * return type.
 */
package com.calbeza.racingswitcher;

import kotlin.jvm.functions.Function0;

/**
 * Supplies a fixed float value.
 */
public final class SwitcherFloatSupplier implements Function0 {

    public final float value;

    public SwitcherFloatSupplier(float value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        SwitcherPage2.Companion companion = SwitcherPage2.Companion;
        return this.value;
    }
}
