/*
 * Zero-argument Kotlin function returning, boxed, either the stored float or 34 minus that float.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class OffsetFloatSupplier implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final float value;

    public OffsetFloatSupplier(float value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Float.valueOf(this.value);
            default:
                // For example, a value of 10 gives 24 and a value of 40 gives -6.
                return Float.valueOf(34 - this.value);
        }
    }
}
