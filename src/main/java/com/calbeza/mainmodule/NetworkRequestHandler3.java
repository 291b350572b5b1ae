/*
 * Three-argument callback that captures a cache key and a ReplyWriter. On invoke it forwards them,
 * together with the incoming String, byte array and HttpResponse, to
 * WebServerKt.handleCacheKeyError and returns that result.
 */
package com.calbeza.mainmodule;

import com.calbeza.gen6.net.HttpResponse;
import com.calbeza.gen6.net.ReplyWriter;
import kotlin.jvm.functions.Function3;

public final class NetworkRequestHandler3 implements Function3 {
    public final String cacheKey;
    public final ReplyWriter writer;

    public NetworkRequestHandler3(String cacheKey, ReplyWriter writer) {
        this.cacheKey = cacheKey;
        this.writer = writer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // The writer goes first and the cache key second, the reverse of the constructor's order.
        return WebServerKt.handleCacheKeyError(this.writer, this.cacheKey, (String) obj, (byte[]) obj2, (HttpResponse) obj3);
    }
}
