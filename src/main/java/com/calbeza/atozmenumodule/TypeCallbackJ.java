/*
 * A stateless one-argument function that casts its argument to Tap, passes it to
 * AtoZClassificationItem.onTapCallback and returns the result.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class TypeCallbackJ implements Function1 {
    @Override
    public final Object invoke(Object p1) {
        return AtoZClassificationItem.onTapCallback((Tap) p1);
    }
}
