/*
 * Defers CardStack.bindCard for one card until invoked and returns whatever bindCard returns.
 */
package com.calbeza.cardstack;

import kotlin.jvm.functions.Function0;

public final class CardBindingThunk implements Function0 {
    public final CardStack screen;
    public final Card data;

    public CardBindingThunk(CardStack screen, Card data) {
        this.screen = screen;
        this.data = data;
    }

    @Override
    public final Object invoke() {
        CardStack cardStack = this.screen;
        // bindCard takes the card first and the stack second, the reverse of the constructor's
        // order.
        Object got = CardStack.bindCard(this.data, cardStack);
        return got;
    }
}
