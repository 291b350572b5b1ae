/*
 * Kotlin no-argument function returning a constant boxed float picked by selector, with no stored
 * state beyond it.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class StartupDefaultPicker implements Function0 {
    public final int selector;

    public StartupDefaultPicker(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 and 2 give 0.0; 1 and every other value, negatives included, give 1.0, so a
        // selector of 3 returns 1.0.
        switch (selector) {
            case 0:
                {
                    return 0.0F;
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
