/*
 * Three-argument callback that captures a ReplyWriter and a path up front. It forwards them,
 * together with the incoming String, byte array and HttpResponse, to WebServerKt.handlePathError.
 */
package com.calbeza.mainmodule;

import com.calbeza.gen6.net.HttpResponse;
import com.calbeza.gen6.net.ReplyWriter;
import kotlin.jvm.functions.Function3;

public final class NetworkRequestHandler implements Function3 {
    public final String path;
    public final ReplyWriter writer;

    public NetworkRequestHandler(String path, ReplyWriter writer) {
        this.path = path;
        this.writer = writer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // The writer comes before the path here, the reverse of the constructor's order.
        return WebServerKt.handlePathError(this.writer, this.path, (String) obj, (byte[]) obj2, (HttpResponse) obj3);
    }
}
