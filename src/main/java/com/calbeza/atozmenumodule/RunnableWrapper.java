/*
 * A zero-argument function that runs the wrapped Function0 and returns Unit, discarding whatever
 * the wrapped function returned.
 */
package com.calbeza.atozmenumodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RunnableWrapper implements Function0 {
    /**
     * Must not be null, because invoke calls it without a check.
     */
    public final Function0 action;

    public RunnableWrapper(Function0 function0) {
        this.action = function0;
    }

    @Override
    public final Object invoke() {
        int n = AnimatedIconButton.$stable;
        this.action.invoke();
        return Unit.INSTANCE;
    }
}
