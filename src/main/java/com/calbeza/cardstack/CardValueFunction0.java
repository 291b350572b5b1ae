/*
 * Defers a stack action whose input is captured up front: index 0 launches a game by a name
 * string, and any other index runs a list of delayed actions on the stack.
 */
package com.calbeza.cardstack;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class CardValueFunction0 implements Function0 {
    public final int index;
    public final CardStack stack;
    public final Object value;

    public CardValueFunction0(CardStack cardStack, Object obj, int i) {
        this.index = i;
        this.stack = cardStack;
        this.value = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                // value must be a String here; a null passes the cast and reaches launchGameByName
                // as null.
                String it = (String) this.value;
                return FullWebviewOfferCard.JsBridge.launchGameByName(this.stack, it);
            default:
                List delayedActions = (List) this.value;
                return CardStack.runDelayedActions(this.stack, delayedActions);
        }
    }
}
