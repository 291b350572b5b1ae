/*
 * Adapts three LocationSetupView, NotificationsSetupView and StemTextView callbacks to one
 * single-argument function. The stored selector fixes which cast applies to the target and the
 * argument. The called handler's result is returned as is.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class StartupDispatch5 implements Function1 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ ComponentView target;

    public /* synthetic */ StartupDispatch5(ComponentView componentView, int i10) {
        this.kind = i10;
        this.target = componentView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ComponentView componentView = this.target;
                // Branch 0 unboxes a Float fade value, so the argument must be a non-null Float.
                float floatValue = ((Float) obj).floatValue();
                return LocationSetupView.onFadeChanged((LocationSetupView) componentView, floatValue);
            case 1:
                return NotificationsSetupView.setLogoYCallback((NotificationsSetupView) this.target, (ViewportMetrics) obj);
            // Any selector other than 0 or 1 hands ViewportMetrics to StemTextView's layout
            // handler.
            default:
                return StemTextView.onLayoutChanged((StemTextView) this.target, (ViewportMetrics) obj);
        }
    }
}
