/*
 * Kotlin no-argument function that returns the float captured at construction, boxed, on every
 * invoke.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class StartupFloatValue implements Function0 {
    public final float value;

    public StartupFloatValue(float value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        return value;
    }
}
