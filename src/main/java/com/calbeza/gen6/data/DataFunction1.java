/*
 * Stateless one-argument Kotlin function whose kind picks a mapping. Kind 0 parses a byte array
 * with TapEvent.Parser, kind 1 eases a Float with Easings.easeInOut, and any other kind passes a
 * TopicStem to AddressLookup.Companion.isStateAddress.
 */
package com.calbeza.gen6.data;

import com.calbeza.gen6.ui.Easings;
import com.calbeza.openaccountmodule.AddressLookup;

import kotlin.jvm.functions.Function1;

public final class DataFunction1 implements Function1 {
    public final int kind;

    public DataFunction1(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // Unknown kinds fall to the last case, so kind 5 behaves like kind 2.
        switch (this.kind) {
            case 0:
                return TapEvent.Parser.parse((byte[]) value);
            case 1:
                return Easings.easeInOut((Float) value);
            default:
                return AddressLookup.Companion.isStateAddress((TopicStem) value);
        }
    }
}
