/*
 * Stateless one-argument Kotlin function. Kind 0 maps a Float through Easings.easeIn; any other
 * kind passes a Tap to PasscodeToggle.onPasscodeTapped.
 */
package com.calbeza.gen6.ui;

import com.calbeza.membersmenumodule.PasscodeToggle;

import kotlin.jvm.functions.Function1;

public final class FloatDispatcher implements Function1 {
    public final int kind;

    public FloatDispatcher(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // Any kind other than 0 expects a Tap.
        switch (this.kind) {
            case 0:
                return Easings.easeIn((Float) value);
            default:
                return PasscodeToggle.onPasscodeTapped((Tap) value);
        }
    }
}
