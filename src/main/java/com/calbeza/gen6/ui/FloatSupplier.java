/*
 * Zero-argument Kotlin function that returns its captured int as a Float on every call; for
 * example, 12 becomes 12.0f.
 */
package com.calbeza.gen6.ui;

import kotlin.jvm.functions.Function0;

public final class FloatSupplier implements Function0 {
    public final int value;

    public FloatSupplier(int value) {
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int zero = BridgedWebView.ZERO_VALUE;
        return Float.valueOf(this.value);
    }
}
