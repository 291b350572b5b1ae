package com.calbeza.membersmenumodule;

import kotlin.jvm.functions.Function0;

/**
 * Returns 2π as a float (6.2831855f), after SpinnerButton has been initialised.
 */
public final class TauConstantFunction0 implements Function0 {
    @Override
    public final Object invoke() {
        // reads the field so that the class is initialised
        int init = SpinnerButton.staticInit;
        return Float.valueOf(6.2831855f);
    }
}
