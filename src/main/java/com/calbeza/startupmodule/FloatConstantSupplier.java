/*
 * Zero-argument Kotlin function returning a boxed Float chosen by kind; kind 1 reads
 * StartupContactView.getHeadingStyle() on each call.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class FloatConstantSupplier implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;

    public FloatConstantSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Float.valueOf(0.0f);
            case 1:
                return Float.valueOf(StartupContactView.getHeadingStyle());
            default:
                // Reading the static field ForceUpdateScreen.analytics starts that class's static
                // initialization if it has not yet run. The branch then returns 0.0f.
                ForceUpdateScreen.Analytics analytics = ForceUpdateScreen.analytics;
                return Float.valueOf(0.0f);
        }
    }
}
