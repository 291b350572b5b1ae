/*
 * A one-argument function that forwards its argument with the held view. In mode 0 it goes as
 * ViewportMetrics to AtoZMenu.onFooterSizeChanged; otherwise it goes as a Float to
 * AtoZClassificationItem.applyWidth.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class ValueCallbackJ implements Function1 {
    public final int mode;
    public final ComponentView target;

    public ValueCallbackJ(ComponentView componentView, int i) {
        this.mode = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object p1) {
        // The argument type depends on mode, so a caller sending Floats must not use mode 0.
        switch (this.mode) {
            case 0: {
                return AtoZMenu.onFooterSizeChanged((AtoZMenu) this.target, (ViewportMetrics) p1);
            }
            default: {
                return AtoZClassificationItem.applyWidth((AtoZClassificationItem) this.target, (Float) p1);
            }
        }
    }
}
