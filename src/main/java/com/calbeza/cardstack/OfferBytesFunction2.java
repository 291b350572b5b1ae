/*
 * Passes a byte array and an HttpResponse, in that order, to
 * OffersCard.OffersMessageHandler.handleResponse and returns its result.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.net.HttpResponse;

import kotlin.jvm.functions.Function2;

public final class OfferBytesFunction2 implements Function2 {
    @Override
    public final Object invoke(Object p0, Object p1) {
        return OffersCard.OffersMessageHandler.handleResponse((byte[]) p0, (HttpResponse) p1);
    }
}
