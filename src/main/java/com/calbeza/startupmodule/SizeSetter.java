/*
 * Wraps a view and an integer selector as a one-argument Kotlin function. invoke() applies the
 * argument to the view through a static helper or, for kind 2, a direct setHeight call, returning
 * the helper's result or Unit.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SizeSetter implements Function1<Object, Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public SizeSetter(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        // Only kind 3 expects ViewportMetrics. Kinds 0, 1 and 2 and any value above 3 unbox a
        // Float, which throws NullPointerException on null.
        switch (this.kind) {
            case 0:
                float floatValue = ((Float) obj).floatValue();
                return StartupLogoView2.setRingAlphaTwo((StartupLogoView2) this.target, floatValue);
            case 1:
                float floatValue2 = ((Float) obj).floatValue();
                return NotificationPromptView.applyBarAlphaCall((NotificationPromptView) this.target, floatValue2);
            case 2:
                float floatValue3 = ((Float) obj).floatValue();
                ((WelcomeScreenView) this.target).setHeight(floatValue3);
                return Unit.INSTANCE;
            case 3:
                return StemLayoutView.onSizeChanged((StemLayoutView) this.target, (ViewportMetrics) obj);
            default:
                float floatValue4 = ((Float) obj).floatValue();
                return StemView.applyAlphaValue((StemView) this.target, floatValue4);
        }
    }
}
