/*
 * Turns several startup-view callbacks into one single-argument function. The constructor stores a
 * view and a selector. Each invoke casts the view, and the argument, to the types the chosen
 * branch expects, then returns whatever the static handler returns. Float arguments drive alpha or
 * scale, ViewportMetrics drive size changes, and the last branch takes a String.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class StartupDispatch1 implements Function1 {
    /**
     * Selects the branch in invoke: 0 to 3 pick a handler, and any other value falls to the
     * default.
     */
    public final /* synthetic */ int kind;
    public final /* synthetic */ ComponentView target;

    public /* synthetic */ StartupDispatch1(ComponentView componentView, int i10) {
        this.kind = i10;
        this.target = componentView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ComponentView componentView = this.target;
                // Unboxing requires a non-null Float, so a null argument throws before the handler
                // runs.
                float floatValue = ((Float) obj).floatValue();
                return StartupLogoView.ArrowIconView.onAlphaChanged((StartupLogoView.ArrowIconView) componentView, floatValue);
            case 1:
                ComponentView componentView2 = this.target;
                float floatValue2 = ((Float) obj).floatValue();
                return CheckmarkView.onScaleChanged((CheckmarkView) componentView2, floatValue2);
            case 2:
                return StartupSplashView.applySizeChange((StartupSplashView) this.target, (ViewportMetrics) obj);
            case 3:
                return ForceUpdateScreen.syncSize((ForceUpdateScreen) this.target, (ViewportMetrics) obj);
            // Every selector outside 0 to 3 ends here, so the target must be an
            // UpdateInstructionsView.
            default:
                return UpdateInstructionsView.openUrlAction((UpdateInstructionsView) this.target, (String) obj);
        }
    }
}
