/*
 * Holds two untyped values and, on invoke, does one of two things depending on the index:
 * dismisses a card from its stack, or starts a geolocation check with a context.
 */
package com.calbeza.cardstack;

import android.content.Context;

import com.calbeza.geolocationmodule.GeolocationManager;

import kotlin.jvm.functions.Function0;

public final class ContextPairFunction0 implements Function0 {
    public final int index;
    public final Object first;
    public final Object second;

    public ContextPairFunction0(int i, Object obj, Object obj2) {
        this.index = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                {
                    // For index 0, first holds the stack and second the card, which is the reverse
                    // of the order dismissCard takes them.
                    CardStack stack = (CardStack) this.first;
                    return CardStack.dismissCard((Card) this.second, stack);
                }
            default:
                // Any non-zero index expects first to be a GeolocationManager and second a
                // Context.
                return GeolocationManager.startLocationCheck((GeolocationManager) this.first, (Context) this.second);
        }
    }
}
