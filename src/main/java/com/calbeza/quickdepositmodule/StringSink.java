/*
 * Takes any argument and always answers with an empty string, never using the input.
 */
package com.calbeza.quickdepositmodule;

import kotlin.jvm.functions.Function1;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class StringSink implements Function1
{
    @Override
    public final Object invoke(Object input) {
        return "";
    }
}
