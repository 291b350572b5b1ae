/*
 * Zero-argument Kotlin function that returns the float fixed at construction, boxed, on every
 * invoke() call.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class FloatSupplier implements Function0<Object> {
    public final float value;

    public FloatSupplier(float value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        return Float.valueOf(this.value);
    }
}
