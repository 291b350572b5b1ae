/*
 * Routes one argument to one of three startup-view handlers. A stored selector chooses among a
 * button tap, an alpha change given as a Float, and a layout change given as ViewportMetrics. The
 * handler's result is returned unchanged.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class StartupDispatch3 implements Function1 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ ComponentView target;

    public /* synthetic */ StartupDispatch3(ComponentView componentView, int i10) {
        this.kind = i10;
        this.target = componentView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return WelcomeDismissView.onButtonTapped((WelcomeDismissView) this.target, (Tap) obj);
            case 1:
                ComponentView componentView = this.target;
                // The Float is unboxed before the call, so the animation value must not be null.
                float floatValue = ((Float) obj).floatValue();
                return LocationSetupView.onAlphaChanged((LocationSetupView) componentView, floatValue);
            // Any selector other than 0 or 1 treats the argument as ViewportMetrics for a
            // ScaledLayoutView.
            default:
                return ScaledLayoutView.onLayoutChanged((ScaledLayoutView) this.target, (ViewportMetrics) obj);
        }
    }
}
