/*
 * Supplies a height from the wrapped view at each call. Selector 0 reads the component height of
 * any ComponentView. Other selectors ask AtoZMenu for the visible height, which requires the view
 * to be an AtoZMenu.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;

public final class HeightSupplier implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final com.calbeza.gen6.ui.ComponentView view;

    public HeightSupplier(ComponentView componentView, int i) {
        this.selector = i;
        this.view = componentView;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        com.calbeza.gen6.ui.ComponentView componentView = this.view;
        switch (this.selector) {
            case 0: {
                return componentView.getComponentHeight();
            }
            default:
                return AtoZMenu.getVisibleHeight((AtoZMenu) componentView);
        }
    }
}
