/*
 * Zero-argument Kotlin function returning a boxed float constant: 1.0f for kinds 0 and 1, and 0.0f
 * for any other kind.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class ScaleDefaultSupplier implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;

    public ScaleDefaultSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Float.valueOf(1.0f);
            case 1:
                return Float.valueOf(1.0f);
            default:
                return Float.valueOf(0.0f);
        }
    }
}
