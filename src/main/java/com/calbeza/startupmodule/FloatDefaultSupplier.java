/*
 * Zero-argument Kotlin function returning a boxed float constant: 1.0f for kind 0 and 0.0f for
 * every other kind, so kinds 1 and 2 give the same result.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class FloatDefaultSupplier implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;

    public FloatDefaultSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Float.valueOf(1.0f);
            case 1:
                return Float.valueOf(0.0f);
            default:
                return Float.valueOf(0.0f);
        }
    }
}
