package com.calbeza.quickdepositmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;


/**
 * Single-argument callback that forwards to one of several handlers chosen by {@code selector}.
 */
public final class DepositDispatchFunction1 implements Function1 {

    public final int selector;
    public final Object target;

    public DepositDispatchFunction1(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg0) {

        // Any selector other than 0 or 1 takes the default branch. Both target and arg0 must match
        // the casts for that branch, or ClassCastException is thrown.
        switch (selector) {
            case 0:
                // The merged lambda's class is not in the tree.
                return Unit.INSTANCE;
            case 1:
                return Unit.INSTANCE;
            default:
                {
                    // Unboxing: a null argument throws NullPointerException.
                    float floatValue = (Float) arg0;
                    return Unit.INSTANCE;
                }
        }
    }
}
