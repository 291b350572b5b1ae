/*
 * The contract that CardStackView casts its generated component to when it injects a CardStack.
 */
package com.calbeza.cardstack;

public interface CardStackInjector {
    void inject(CardStack cardStack);
}
