/*
 * Sends one argument to a view helper chosen by the selector. Selector 0 passes ViewportMetrics to
 * the tag line view's drag-position handler. Selector 1 passes ViewportMetrics to ColumnsPanel's
 * width handler. Any other selector passes a Float to AtoZClassificationItem as its content y. The
 * view's runtime type must fit the chosen branch.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

public final class PanelCallback implements kotlin.jvm.functions.Function1 {
    public final int selector;
    public final ComponentView view;

    public PanelCallback(ComponentView componentView, int i) {
        this.selector = i;
        this.view = componentView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                return AtoZMenuView3.TagLineView.onDragPosition((AtoZMenuView3.TagLineView) this.view, (ViewportMetrics) obj);
            case 1:
                return ColumnsPanel.onWidthChanged((ColumnsPanel) this.view, (ViewportMetrics) obj);
            default:
                return AtoZClassificationItem.setContentY((AtoZClassificationItem) this.view, ((Float) obj).floatValue());
        }
    }
}
