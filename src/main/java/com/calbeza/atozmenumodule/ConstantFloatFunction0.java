/*
 * A no-argument function that returns the boxed Float 1.4 on every call.
 */
package com.calbeza.atozmenumodule;

import kotlin.jvm.functions.Function0;

public final class ConstantFloatFunction0 implements Function0 {
    @Override
    public final Object invoke() {
        int defaultVar = AnimatedIconButton.$stable;
        return Float.valueOf(1.4f);
    }
}
