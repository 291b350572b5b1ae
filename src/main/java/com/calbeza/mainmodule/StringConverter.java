/*
 * Casts its argument to String, passes it to WebViewSubscribeBridge.ignoreTopic and returns that
 * result.
 */
package com.calbeza.mainmodule;

import kotlin.jvm.functions.Function1;

public final class StringConverter implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return WebViewSubscribeBridge.ignoreTopic((String) obj);
    }
}
