/*
 * Accepts any argument, null included, and returns Unit without reading it.
 */
package com.calbeza.quickdepositmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@SuppressWarnings({"rawtypes", "unchecked"}) public final class StringCallback implements Function1
{
    @Override
    public final Object invoke(Object input) {
        return Unit.INSTANCE;
    }
}
