/*
 * Zero-argument Kotlin function returning a boxed 0.0f. Kind selects a branch, but both branches
 * yield the same value, so any kind gives 0.0f.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class ZeroFloatSupplier implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;

    public ZeroFloatSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Float.valueOf(0.0f);
            default:
                return Float.valueOf(0.0f);
        }
    }
}
