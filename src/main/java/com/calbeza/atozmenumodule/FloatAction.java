/*
 * Routes a Float argument to one of two alpha setters on the wrapped AtoZClassificationItem.
 * Selector 0 sets the title alpha, and any other selector sets the background alpha.
 */
package com.calbeza.atozmenumodule;

public final class FloatAction implements kotlin.jvm.functions.Function1 {
    public final int selector;
    public final AtoZClassificationItem item;

    public FloatAction(AtoZClassificationItem atoZClassificationItem, int i) {
        this.selector = i;
        this.item = atoZClassificationItem;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.selector;
        // The argument is unboxed before the switch, so a non-Float or null argument fails before
        // either branch runs.
        float floatValue = ((Float) obj).floatValue();
        switch (i) {
            case 0:
                return AtoZClassificationItem.setTitleAlpha(this.item, floatValue);
            default:
                return AtoZClassificationItem.setBackgroundAlpha(this.item, floatValue);
        }
    }
}
