/*
 * Sends one argument to a sizing or fading helper picked by the selector. Selector 0 gives
 * ViewportMetrics to FourColumnPanel's width handler, and selector 1 gives a Float to AtoZMenu's
 * background fade. Any other selector gives a Float to AtoZExpandableMenu's container y layout.
 * Each branch casts the stored view to its own type.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

public final class SizeCallback implements kotlin.jvm.functions.Function1 {
    public final int selector;
    public final ComponentView view;

    public SizeCallback(ComponentView componentView, int i) {
        this.selector = i;
        this.view = componentView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                return FourColumnPanel.onWidthChanged((FourColumnPanel) this.view, (ViewportMetrics) obj);
            case 1:
                return AtoZMenu.fadeBackgroundWrapper((AtoZMenu) this.view, ((Float) obj).floatValue());
            default:
                return AtoZExpandableMenu.setContainerYLayout((AtoZExpandableMenu) this.view, ((Float) obj).floatValue());
        }
    }
}
