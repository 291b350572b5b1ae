/*
 * Returns the captured int as a boxed Float on every call, so 12 gives 12.0f; past 2^24 precision
 * drops, and 16777217 gives 16777216.0f.
 */
package com.calbeza.cardstack;

import kotlin.jvm.functions.Function0;

public final class FloatConstantFunction0 implements Function0 {
    public final int value;

    public FloatConstantFunction0(int i) {
        this.value = i;
    }

    @Override
    public final Object invoke() {
        CardStack.Companion companion = CardStack.Companion;
        return Float.valueOf((float) this.value);
    }
}
