/*
 * Discards its argument, whatever it is, and returns an empty string every time.
 */
package com.calbeza.quickdepositmodule;

import kotlin.jvm.functions.Function1;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class StringConsumer implements Function1
{
    @Override
    public final Object invoke(Object input) {
        return "";
    }
}
