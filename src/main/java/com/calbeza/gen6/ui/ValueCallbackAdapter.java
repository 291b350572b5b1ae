/*
 * Adapts a WebView ValueCallback to a Kotlin Function2: each received value is cast to String and
 * passed, with the callback, to BridgedWebView.invokeCallbackWithString.
 */
package com.calbeza.gen6.ui;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function2;

public final class ValueCallbackAdapter implements ValueCallback {
    public final Function2 callback;

    public ValueCallbackAdapter(Function2 callback) {
        this.callback = callback;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object value) {
        // A non-String value throws ClassCastException here; null passes the cast.
        BridgedWebView.invokeCallbackWithString((String) value, this.callback);
    }
}
