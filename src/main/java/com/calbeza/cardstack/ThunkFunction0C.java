/*
 * A zero-argument Kotlin function that either updates or releases a card in a card stack.
 * Constructor parameter order picks the action: (Card, CardStack) gives kind 0, update, and
 * (CardStack, Card) gives kind 1, release. Both pass receiver before owner to the helper.
 */
package com.calbeza.cardstack;

import kotlin.jvm.functions.Function0;

public final class ThunkFunction0C implements Function0 {
    public final int kind;
    public final CardStack owner;
    public final Card receiver;

    public ThunkFunction0C(Card receiver, CardStack owner) {
        this.kind = 0;
        this.receiver = receiver;
        this.owner = owner;
    }

    public ThunkFunction0C(CardStack owner, Card receiver) {
        this.kind = 1;
        this.owner = owner;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke() {
        // Only 0 or 1 can be set, so the default branch always means release.
        switch (this.kind) {
            case 0:
                return CardStack.updateCard(this.receiver, this.owner);
            default:
                return CardStack.releaseCard(this.receiver, this.owner);
        }
    }
}
