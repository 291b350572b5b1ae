/*
 * A no-argument function that returns the boxed Float 0.0 on every call.
 */
package com.calbeza.atozmenumodule;

import kotlin.jvm.functions.Function0;

public final class ZeroFloatFunction0 implements Function0 {
    @Override
    public final Object invoke() {
        int defaultVar = TogglePanel.$stable;
        return Float.valueOf(0.0f);
    }
}
