/*
 * Supplies a boxed Float chosen by kind: 0.0f for kind 0, 1.0f for kind 1, and otherwise the value
 * of StartupContactView.getLinkStyle(), read on each invoke() call.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class ConstantFloatSupplier implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;

    public ConstantFloatSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Float.valueOf(0.0f);
            case 1:
                return Float.valueOf(1.0f);
            default:
                return Float.valueOf(StartupContactView.getLinkStyle());
        }
    }
}
