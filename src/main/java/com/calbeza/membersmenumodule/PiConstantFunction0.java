package com.calbeza.membersmenumodule;

import kotlin.jvm.functions.Function0;

/**
 * Returns pi as a float, after SpinnerButton has been initialised.
 */
public final class PiConstantFunction0 implements Function0 {
    @Override
    public final Object invoke() {
        // reads the field so that the class is initialised
        int init = SpinnerButton.staticInit;
        return Float.valueOf(3.1415927f);
    }
}
