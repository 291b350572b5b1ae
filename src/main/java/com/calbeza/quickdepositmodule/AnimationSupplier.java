/*
 * Returns a boxed float picked by the selector fixed at construction: 0.4 for 0 and 1.0 for 1. Any
 * other selector yields Unit, so a caller expecting a Float must use only 0 or 1.
 */
package com.calbeza.quickdepositmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"}) public final class AnimationSupplier implements Function0
{
    public final int value;

    public AnimationSupplier(int value) {
        this.value = value;
    }

    @Override public final Object invoke() {
        switch (this.value) {
            case 0:
                {
                    return 0.4F;
                }
            case 1:
                {
                    return 1.0F;
                }
            default:
                // The merged lambda's class is not in the tree.
                return Unit.INSTANCE;
        }
    }
}
