/*
 * Forwards its argument, cast to String, to the config loader's error handler and returns that
 * call's result.
 */
package com.calbeza.optimovemodule;

import kotlin.jvm.functions.Function1;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class KeyLookupFunction implements Function1
{

    @Override
    public final Object invoke(Object input) {
        return OptimoveConfig.OptimoveConfigLoader.onConfigError((String) input);
    }
}
