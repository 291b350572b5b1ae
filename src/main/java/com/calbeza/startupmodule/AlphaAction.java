/*
 * Wraps a view and an integer selector as a one-argument Kotlin function. invoke() casts the view
 * and the argument to the types the chosen branch needs, then either calls a static helper or sets
 * alpha directly.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AlphaAction implements Function1<Object, Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public AlphaAction(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Unboxing throws NullPointerException on a null argument and ClassCastException
                // on a non-Float one.
                float floatValue = ((Float) obj).floatValue();
                return StartupLogoView2.setScaleUniform((StartupLogoView2) this.target, floatValue);
            case 1:
                float floatValue2 = ((Float) obj).floatValue();
                ((StartupButtons.StoreLinkButton) this.target).setAlpha(floatValue2);
                // Unit.INSTANCE stands in for a void result, since Function1 must return a value.
                return Unit.INSTANCE;
            case 2:
                return DeprecatedOsView.positionLogoCallback((DeprecatedOsView) this.target, (ViewportMetrics) obj);
            default:
                return StartupView2.onStemIdLoaded((StartupView2) this.target, (String) obj);
        }
    }
}
