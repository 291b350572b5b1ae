/*
 * Stateless one-argument Kotlin function. Kinds 0 and 1 ease a Float with circular and elastic
 * curves, kind 2 returns the Float unchanged, and any other kind passes a byte array to
 * OffersManager.OffersApi.onInplayTermsResponse.
 */
package com.calbeza.gen6.ui;

import com.calbeza.membersmenumodule.OffersManager;

import kotlin.jvm.functions.Function1;

public final class FloatDispatcher2 implements Function1 {
    public final int kind;

    public FloatDispatcher2(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return CircularEasing.easeInOut((Float) value);
            case 1:
                return ElasticEasings.easeInElastic((Float) value);
            case 2:
                // The identity curve returns 0.3 as 0.3; unboxing means a null argument throws.
                return Float.valueOf(((Float) value).floatValue());
            default:
                return OffersManager.OffersApi.onInplayTermsResponse((byte[]) value);
        }
    }
}
