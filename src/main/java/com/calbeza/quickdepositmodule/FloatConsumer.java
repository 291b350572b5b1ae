/*
 * Requires a non-null Float as input, throwing otherwise, and always returns 1.0.
 */
package com.calbeza.quickdepositmodule;

import kotlin.jvm.functions.Function1;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class FloatConsumer implements Function1
{
    @Override
    public final Object invoke(Object input) {
        ((Float) input).getClass();
        return 1.0F;
    }
}
