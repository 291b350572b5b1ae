/*
 * Adapts JsMessageBridge.normalizeMessage to a Function1. The argument must be a String or null.
 */
package com.calbeza.cardstack;

import kotlin.jvm.functions.Function1;

public final class StringFunction implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p1) {
        return JsMessageBridge.normalizeMessage((String) p1);
    }
}
