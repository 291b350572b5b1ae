/*
 * Binds a string to a Kotlin Function1. Kind 0 passes a TopicStem argument and the string to
 * hasFieldValue. Any other kind reports the incoming string through reportError alongside the
 * stored one.
 */
package com.calbeza.openaccountmodule;

import com.calbeza.gen6.data.TopicStem;

import kotlin.jvm.functions.Function1;

public final class OpenAccountStringFunction implements Function1 {
    public final int kind;
    public final String text;

    @Override // kotlin.jvm.functions.Function1
            public final java.lang.Object invoke(Object obj) {
        if (this.kind == 0) {
            return AddressLookup.Companion.hasFieldValue((TopicStem) obj, this.text);
        }
        return OpenAccountFormField.reportError(this.text, (String) obj);
    }

    public OpenAccountStringFunction(String str, int kind) {
        this.kind = kind;
        this.text = str;
    }
}
