/*
 * Forwards one argument to a layout helper chosen by the selector. Selector 0 passes
 * ViewportMetrics to TitledPanel's width-change handler. Any other selector passes a Float to
 * AtoZMenuView3 as the tag line height. The stored view must be the type the chosen branch casts
 * to.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

public final class LayoutCallback implements kotlin.jvm.functions.Function1 {
    public final int selector;
    public final ComponentView view;

    public LayoutCallback(ComponentView componentView, int i) {
        this.selector = i;
        this.view = componentView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                return TitledPanel.onWidthChanged((TitledPanel) this.view, (ViewportMetrics) obj);
            default:
                return AtoZMenuView3.setTagLineHeight((AtoZMenuView3) this.view, ((Float) obj).floatValue());
        }
    }
}
