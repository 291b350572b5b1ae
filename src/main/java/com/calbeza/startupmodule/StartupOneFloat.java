/*
 * Kotlin no-argument function returning a boxed float per selector: StartupContactView.min() for 1
 * and the constant 1.0 for 0 or any other value.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class StartupOneFloat implements Function0 {
    public final int selector;

    public StartupOneFloat(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                {
                    return 1.0F;
                }
            case 1:
                return StartupContactView.min();
            default:
                {
                    return 1.0F;
                }
        }
    }
}
