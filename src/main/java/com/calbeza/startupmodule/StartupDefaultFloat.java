/*
 * Kotlin no-argument function yielding a boxed float chosen by selector: 0.0 for 0 and for any
 * value other than 1, and StartupContactView.max() for 1.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class StartupDefaultFloat implements Function0 {
    public final int selector;

    public StartupDefaultFloat(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                {
                    return 0.0F;
                }
            case 1:
                return StartupContactView.max();
            default:
                {
                    return 0.0F;
                }
        }
    }
}
