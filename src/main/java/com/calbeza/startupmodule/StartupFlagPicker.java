/*
 * Kotlin no-argument function that returns a boxed float constant chosen by its selector.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class StartupFlagPicker implements Function0 {
    public final int selector;

    public StartupFlagPicker(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        // Only selector 2 yields 0.0; 0, 1 and every other value yield 1.0, so for example
        // selector 7 falls to the default and returns 1.0.
        switch (selector) {
            case 0:
                {
                    return 1.0F;
                }
            case 1:
                {
                    return 1.0F;
                }
            case 2:
                {
                    return 0.0F;
                }
            default:
                {
                    return 1.0F;
                }
        }
    }
}
