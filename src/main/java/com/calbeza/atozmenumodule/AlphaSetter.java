/*
 * Passes a single Float argument to one AtoZClassificationItem. The selector fixed at construction
 * chooses what the value drives: selector 0 sets the arrow rotation, and any other selector sets
 * the item's alpha.
 */
package com.calbeza.atozmenumodule;

import kotlin.Unit;

public final class AlphaSetter implements kotlin.jvm.functions.Function1 {
    public final int selector;
    public final AtoZClassificationItem item;

    public AlphaSetter(AtoZClassificationItem atoZClassificationItem, int i) {
        this.selector = i;
        this.item = atoZClassificationItem;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        AtoZClassificationItem atoZClassificationItem = this.item;
        int i = this.selector;
        // The argument must be a Float. Any other type throws ClassCastException, and null throws
        // NullPointerException while unboxing.
        float floatValue = ((Float) obj).floatValue();
        switch (i) {
            case 0:
                return AtoZClassificationItem.setArrowRotation(atoZClassificationItem, floatValue);
            default: {
                AtoZClassificationItem.Companion companion = AtoZClassificationItem.Companion;
                atoZClassificationItem.setAlpha(floatValue);
                // setAlpha gives no result, so the Unit singleton is returned as the Function1
                // result.
                return Unit.INSTANCE;
            }
        }
    }
}
