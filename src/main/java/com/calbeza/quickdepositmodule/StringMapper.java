/*
 * Returns an empty string for any input, including null, without inspecting it.
 */
package com.calbeza.quickdepositmodule;

import kotlin.jvm.functions.Function1;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class StringMapper implements Function1
{
    @Override
    public final Object invoke(Object input) {
        return "";
    }
}
