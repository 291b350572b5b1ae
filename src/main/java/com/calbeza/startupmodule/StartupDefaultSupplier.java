/*
 * Kotlin no-argument function whose selector picks its result: 1.0 for 0, a new empty ArrayList
 * for 1, and 0.0 for anything else.
 */
package com.calbeza.startupmodule;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class StartupDefaultSupplier implements Function0 {
    public final int selector;

    public StartupDefaultSupplier(int selector) {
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
                {
                    // A fresh list per call, so callers never share one instance.
                    return new ArrayList<>();
                }
            default:
                {
                    return 0.0F;
                }
        }
    }
}
