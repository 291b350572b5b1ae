/*
 * Two-argument callback that captures an origin string and a ReplyWriter. On invoke it forwards
 * them, together with the incoming byte array and HttpResponse, to
 * WebServerKt.handleOriginResponse.
 */
package com.calbeza.mainmodule;

import com.calbeza.gen6.net.HttpResponse;
import com.calbeza.gen6.net.ReplyWriter;

import kotlin.jvm.functions.Function2;

public final class NetworkResponseHandler implements Function2 {
    public final String origin;
    public final ReplyWriter writer;

    public NetworkResponseHandler(String origin, ReplyWriter writer) {
        this.origin = origin;
        this.writer = writer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The writer comes before the origin, the reverse of the constructor's order.
        return WebServerKt.handleOriginResponse(this.writer, this.origin, (byte[]) obj, (HttpResponse) obj2);
    }
}
