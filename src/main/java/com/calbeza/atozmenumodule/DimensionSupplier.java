/*
 * Reads one dimension of the wrapped view each time it is invoked. Selector 0 returns an
 * AtoZClassificationItem's y position, and any other selector returns an AtoZMenu's component
 * height. Because the value is read at call time, callers get the layout as it is then, not as it
 * was at construction.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;

public final class DimensionSupplier implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final com.calbeza.gen6.ui.ComponentView view;

    public DimensionSupplier(ComponentView componentView, int i) {
        this.selector = i;
        this.view = componentView;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        com.calbeza.gen6.ui.ComponentView componentView = this.view;
        switch (this.selector) {
            case 0: {
                return ((AtoZClassificationItem) componentView).getY();
            }
            default: {
                AtoZMenu.Companion companion = AtoZMenu.Companion;
                return ((AtoZMenu) componentView).getComponentHeight();
            }
        }
    }
}
