/*
 * Kotlin no-argument function returning a boxed float: 34.0 when the selector is 0 and 0.0 for any
 * other selector.
 */
package com.calbeza.startupmodule;

import kotlin.jvm.functions.Function0;

public final class StartupHeightDefault implements Function0 {
    public final int selector;

    public StartupHeightDefault(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                {
                    return 34.0F;
                }
            default:
                {
                    return 0.0F;
                }
        }
    }
}
