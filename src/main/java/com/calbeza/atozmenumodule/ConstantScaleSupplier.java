/*
 * A stateless zero-argument function whose every call yields 1.0 boxed as a Float.
 */
package com.calbeza.atozmenumodule;

import kotlin.jvm.functions.Function0;

public final class ConstantScaleSupplier implements Function0 {
    @Override
    public final Object invoke() {
        int n = AnimatedIconButton.$stable;
        return 1.0f;
    }
}
