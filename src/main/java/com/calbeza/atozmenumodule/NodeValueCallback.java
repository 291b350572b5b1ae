/*
 * A one-argument function that takes a Float and applies it to its AtoZClassificationItem through
 * one of two helpers chosen by mode, returning the helper's result.
 */
package com.calbeza.atozmenumodule;

import kotlin.jvm.functions.Function1;

public final class NodeValueCallback implements Function1 {
    public final int mode;
    public final AtoZClassificationItem target;

    public NodeValueCallback(AtoZClassificationItem atoZClassificationItem, int i) {
        this.mode = i;
        this.target = atoZClassificationItem;
    }

    @Override
    public final Object invoke(Object p1) {
        int currentMode = this.mode;
        // Unboxed before the switch, so a null argument throws NullPointerException whatever the
        // mode.
        float f = (Float) p1;
        switch (currentMode) {
            case 0:
                return AtoZClassificationItem.applyItemY((this.target), f);
            // Every mode except 0 goes to applyItemX.
            default:
                return AtoZClassificationItem.applyItemX((this.target), f);
        }
    }
}
