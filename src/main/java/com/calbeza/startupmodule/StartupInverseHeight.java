/*
 * Kotlin no-argument function returning 34 minus the captured value, boxed; a value of 10 yields
 * 24.0.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class StartupInverseHeight implements Function0 {
    public final float value;

    public StartupInverseHeight(float value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        return 34 - value;
    }
}
