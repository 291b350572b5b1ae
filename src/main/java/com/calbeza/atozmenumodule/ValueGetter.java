/*
 * Reads one of two heights from the wrapped AtoZClassificationItem when invoked. Selector 0
 * returns the collapsed height, and any other selector the expanded height. The value is fetched
 * at call time, so it reflects the item's state at that moment.
 */
package com.calbeza.atozmenumodule;

public final class ValueGetter implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final AtoZClassificationItem item;

    public ValueGetter(AtoZClassificationItem atoZClassificationItem, int i) {
        this.selector = i;
        this.item = atoZClassificationItem;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return AtoZClassificationItem.getCollapsedHeight(this.item);
            default:
                return AtoZClassificationItem.getExpandedHeight(this.item);
        }
    }
}
