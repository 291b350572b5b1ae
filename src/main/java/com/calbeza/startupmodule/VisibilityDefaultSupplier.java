/*
 * Zero-argument Kotlin function returning a boxed float constant: 0.0f for kind 0 and 1.0f for
 * every other kind, negatives included.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class VisibilityDefaultSupplier implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;

    public VisibilityDefaultSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Float.valueOf(0.0f);
            default:
                return Float.valueOf(1.0f);
        }
    }
}
