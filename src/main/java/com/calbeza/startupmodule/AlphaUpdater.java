/*
 * Turns a view and an integer selector into a one-argument Kotlin function. invoke() forwards the
 * argument to a helper on StartupLogoView2 or DeprecatedOsView, or applies it as the alpha of a
 * StartupView2.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AlphaUpdater implements Function1<Object, Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public AlphaUpdater(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 1 expects ViewportMetrics, while kind 0 and any kind above 1 expect a boxed Float.
        switch (this.kind) {
            case 0:
                float floatValue = ((Float) obj).floatValue();
                return StartupLogoView2.animateRingAlpha((StartupLogoView2) this.target, floatValue);
            case 1:
                return DeprecatedOsView.setSizeFromLayoutCallback((DeprecatedOsView) this.target, (ViewportMetrics) obj);
            default:
                float floatValue2 = ((Float) obj).floatValue();
                ((StartupView2) this.target).setAlpha(floatValue2);
                return Unit.INSTANCE;
        }
    }
}
