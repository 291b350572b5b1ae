/*
 * Supplies the boxed float 1.0 as a no-argument Kotlin function, returning an equal value on every
 * invocation.
 */
package com.calbeza.headermodule.regulatoryheader;

import kotlin.jvm.functions.Function0;

public final class FloatDefaultSupplier implements Function0 {
    public FloatDefaultSupplier() {
    }

    @Override
    public final Object invoke() {
        return Float.valueOf(1.0f);
    }
}
