/*
 * Defers one of two CardStack actions, chosen by the index: launching a game through an offers
 * message handler, or removing a card. Both run with the captured stack and value when invoked.
 */
package com.calbeza.cardstack;

import kotlin.jvm.functions.Function0;

public final class CardSupplierFunction0 implements Function0 {
    public final int index;
    public final CardStack stack;
    public final Object value;

    public CardSupplierFunction0(CardStack cardStack, Object obj, int i) {
        this.index = i;
        this.stack = cardStack;
        this.value = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return OffersCard.OffersMessageHandler.launchGameDeferred(this.stack, (OffersCard.OffersMessageHandler) this.value);
            // Every index except 0 expects value to be a Card; a handler in value throws
            // ClassCastException here.
            default:
                CardStack t = this.stack;
                return CardStack.removeCardDeferred((Card) this.value, t);
        }
    }
}
