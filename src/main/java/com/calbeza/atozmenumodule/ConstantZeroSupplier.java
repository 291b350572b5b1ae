package com.calbeza.atozmenumodule;

import kotlin.jvm.functions.Function0;

/**
 * Always returns 0.0f boxed as a Float, and holds no state.
 */
public final class ConstantZeroSupplier implements Function0 {
    @Override
    public final Object invoke() {
        int n = AnimatedIconButton.$stable;
        return 0.0f;
    }
}
