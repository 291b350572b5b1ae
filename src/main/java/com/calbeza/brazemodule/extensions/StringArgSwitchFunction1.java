/*
 * Binds one fixed string to one of two calls that take a pair of strings, chosen by the index
 * given at construction. The second string arrives when the function is invoked.
 */
package com.calbeza.brazemodule.extensions;

import com.calbeza.membersmenumodule.OfferItemView;

import kotlin.jvm.functions.Function1;

public final class StringArgSwitchFunction1 implements Function1 {
    public final int index;
    public final String value;

    public StringArgSwitchFunction1(String str, int i) {
        this.index = i;
        this.value = str;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.index) {
            case 0:
                return CustomInAppMessageActionListener.matchesMessageId(this.value, (String) p0);
            // Any index other than 0, not only 1, builds an offer label.
            default:
                return OfferItemView.buildLabel(this.value, (String) p0);
        }
    }
}
