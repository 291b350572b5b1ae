/*
 * Adapts WebServerKt.onRequest to a two-argument function by casting its inputs to HttpMessage and
 * ReplyWriter.
 */
package com.calbeza.mainmodule;

import com.calbeza.gen6.net.HttpMessage;
import com.calbeza.gen6.net.ReplyWriter;

import kotlin.jvm.functions.Function2;

public final class NetworkCombiner implements Function2 {
    @Override
    public final Object invoke(Object obj, Object obj2) {
        return WebServerKt.onRequest((HttpMessage) obj, (ReplyWriter) obj2);
    }
}
