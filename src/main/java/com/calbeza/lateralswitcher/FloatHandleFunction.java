/*
 * Callback that receives viewport metrics and resizes its target using a scale factor fixed at
 * construction. Kind 0 applies a gradient rectangle to a GradientBar, and any other kind resizes a
 * QuickDepositView's deposit panel.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.quickdepositmodule.QuickDepositView;

import kotlin.jvm.functions.Function1;

public final class FloatHandleFunction implements Function1 {
    public final int kind;
    public final float scale;
    public final ComponentView target;

    public FloatHandleFunction(ComponentView componentView, float scale, int kind) {
        this.kind = kind;
        this.target = componentView;
        this.scale = scale;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        float scale = this.scale;
        ComponentView componentView = this.target;
        // The metrics cast happens before the switch, so a non-metrics argument fails for every
        // kind before any handler runs.
        ViewportMetrics it = (ViewportMetrics) obj;
        switch (kind) {
            case 0:
                // The captured scale is passed first, ahead of the metrics, to both handlers.
                return GradientBar.applyGradientRect((GradientBar) componentView, scale, it);
            default:
                return QuickDepositView.resizeDepositPanel((QuickDepositView) componentView, scale, it);
        }
    }
}
