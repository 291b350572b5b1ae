/*
 * A stateless zero-argument function that returns 0.5 boxed as a Float on each call.
 */
package com.calbeza.atozmenumodule;

import kotlin.jvm.functions.Function0;

public final class ConstantHalfSupplier implements Function0 {
    @Override
    public final Object invoke() {
        int n = AnimatedIconButton.$stable;
        return 0.5f;
    }
}
