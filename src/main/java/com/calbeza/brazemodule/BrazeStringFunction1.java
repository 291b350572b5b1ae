/*
 * Exposes BrazeModule.LoadBrazeConfig.load as a one-argument function, casting the argument to
 * String.
 */
package com.calbeza.brazemodule;

import kotlin.jvm.functions.Function1;

public final class BrazeStringFunction1 implements Function1 {
    @Override
    public final Object invoke(Object p0) {
        return BrazeModule.LoadBrazeConfig.load((String) p0);
    }
}
