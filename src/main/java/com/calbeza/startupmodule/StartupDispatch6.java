/*
 * Routes a single argument to one of six handlers on startup, welcome and notification views. The
 * constructor stores the target view and a selector. Branches 1, 2 and the default unbox a Float
 * animation value. Branches 3 and 4 take ViewportMetrics, and branch 0 passes its argument on,
 * cast to e3.a_2. Each branch returns the handler's result.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class StartupDispatch6 implements Function1 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ ComponentView target;

    public /* synthetic */ StartupDispatch6(ComponentView componentView, int i10) {
        this.kind = i10;
        this.target = componentView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return GreenScreen.ProgressDots.onTimerTickAction((GreenScreen.ProgressDots) this.target, (e3.a_2) obj);
            case 1:
                ComponentView componentView = this.target;
                // Unboxing throws on a null argument, so only non-null Float values are valid for
                // branches 1, 2 and the default.
                float floatValue = ((Float) obj).floatValue();
                return StartupLogoView.onIconScaleChanged((StartupLogoView) componentView, floatValue);
            case 2:
                ComponentView componentView2 = this.target;
                float floatValue2 = ((Float) obj).floatValue();
                return WelcomeLogoView.onLogoOffsetChanged((WelcomeLogoView) componentView2, floatValue2);
            case 3:
                return WelcomeScreenView.onLayoutResizedRef((WelcomeScreenView) this.target, (ViewportMetrics) obj);
            case 4:
                return WelcomeDismissView.onLayoutWidth((WelcomeDismissView) this.target, (ViewportMetrics) obj);
            // Any selector other than 0 to 4 lands here and expects a NotificationsSetupView
            // target with a Float alpha.
            default:
                ComponentView componentView3 = this.target;
                float floatValue3 = ((Float) obj).floatValue();
                return NotificationsSetupView.onButtonsAlphaChanged((NotificationsSetupView) componentView3, floatValue3);
        }
    }
}
