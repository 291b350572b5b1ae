/*
 * Holds a float fixed at construction and returns it boxed on every call; for example, 0.5 in
 * gives Float 0.5 out.
 */
package com.calbeza.quickdepositmodule;

import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class FloatSupplier implements Function0
{
    public final float value;

    public FloatSupplier(float value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        return this.value;
    }
}
