/*
 * Captures a card and its stack and runs either showCard or hideCard on them; the order of the
 * constructor's parameters decides which.
 */
package com.calbeza.cardstack;

import kotlin.jvm.functions.Function0;

public final class CardPairFunction0 implements Function0 {
    public final int index;
    public final CardStack stack;
    public final Card card;

    /**
     * Card first gives index 0, so invoke calls CardStack.showCard(card, stack).
     */
    public CardPairFunction0(Card card, CardStack stack) {
        this.index = 0;
        this.card = card;
        this.stack = stack;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return CardStack.showCard(this.card, this.stack);
            default:
                {
                    CardStack stack = this.stack;
                    return CardStack.hideCard(this.card, stack);
                }
        }
    }

    /**
     * Stack first gives index 1, so invoke calls CardStack.hideCard(card, stack); swapping the
     * arguments at a call site changes the action.
     */
    public CardPairFunction0(CardStack stack, Card card) {
        this.index = 1;
        this.stack = stack;
        this.card = card;
    }
}
