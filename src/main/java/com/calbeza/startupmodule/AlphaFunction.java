/*
 * Turns a view plus an integer selector into a one-argument Kotlin function. invoke() routes the
 * argument to one of four actions on the view, each expecting its own argument type: three static
 * helpers and one direct alpha change.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AlphaFunction implements Function1<Object, Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public AlphaFunction(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        // The expected argument type depends on kind: a Float for 0 and 2, a Tap for 1, and
        // ViewportMetrics for 3 and any other value.
        switch (this.kind) {
            case 0:
                float floatValue = ((Float) obj).floatValue();
                return StartupLogoView2.ArrowIconView.setArrowScale((StartupLogoView2.ArrowIconView) this.target, floatValue);
            case 1:
                return WelcomeScreen.handleOpenAccount((WelcomeScreen) this.target, (Tap) obj);
            case 2:
                float floatValue2 = ((Float) obj).floatValue();
                ((StartupBannerView.StartupBannerLabel) this.target).setAlpha(floatValue2);
                return Unit.INSTANCE;
            default:
                return ResponsiveStemView.onWidthChanged((ResponsiveStemView) this.target, (ViewportMetrics) obj);
        }
    }
}
