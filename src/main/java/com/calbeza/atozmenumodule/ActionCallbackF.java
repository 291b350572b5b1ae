/*
 * A zero-argument Kotlin function that holds one AtoZClassificationItem. When invoked, it passes
 * that item to a static helper chosen by mode and returns the helper's result.
 */
package com.calbeza.atozmenumodule;

import kotlin.jvm.functions.Function0;

public final class ActionCallbackF implements Function0 {
    public final int mode;
    public final AtoZClassificationItem target;

    public ActionCallbackF(AtoZClassificationItem atoZClassificationItem, int i) {
        this.mode = i;
        this.target = atoZClassificationItem;
    }

    @Override
    public final Object invoke() {
        // Mode 0 calls AtoZMenu.resetItemX. Every other value, negatives included, calls
        // getDefaultAlpha.
        switch (this.mode) {
            case 0: {
                return AtoZMenu.resetItemX(this.target);
            }
            default: {
                return AtoZClassificationItem.getDefaultAlpha(this.target);
            }
        }
    }
}
