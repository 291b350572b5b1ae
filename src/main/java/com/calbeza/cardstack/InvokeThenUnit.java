/*
 * Runs the wrapped action, discards its result and returns Unit.
 */
package com.calbeza.cardstack;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InvokeThenUnit implements Function0 {
    public final Function0 action;

    public InvokeThenUnit(Function0 action) {
        this.action = action;
    }

    @Override
    public final Object invoke() {
        CardStack.Companion companion = CardStack.Companion;
        // If the action throws, the exception propagates and no Unit is returned.
        this.action.invoke();
        return Unit.INSTANCE;
    }
}
