/*
 * Wraps a view and an integer selector as a one-argument Kotlin function. It forwards the argument
 * to a static helper on the view's class and returns the helper's result.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class ValueDispatcher implements Function1<Object, Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public ValueDispatcher(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 1 and 2 expect ViewportMetrics; kind 0 and any value above 2 unbox a Float.
        switch (this.kind) {
            case 0:
                float floatValue = ((Float) obj).floatValue();
                return LogoFadeView.applyLogoAlpha((LogoFadeView) this.target, floatValue);
            case 1:
                return WelcomeScreen.updateWidth((WelcomeScreen) this.target, (ViewportMetrics) obj);
            case 2:
                return StartupBannerView.onWidthChanged((StartupBannerView) this.target, (ViewportMetrics) obj);
            default:
                float floatValue2 = ((Float) obj).floatValue();
                return StemBannerView.animateAlpha((StemBannerView) this.target, floatValue2);
        }
    }
}
