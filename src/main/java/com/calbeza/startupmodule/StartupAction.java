/*
 * Kotlin one-argument function whose behavior is fixed at construction by selector: invoke casts
 * the stored view and the argument to the types that branch expects and forwards them to a static
 * helper, returning that helper's result.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class StartupAction implements Function1 {
    public final int selector;
    public final ComponentView target;

    public StartupAction(ComponentView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        // Selector 0 expects ViewportMetrics; 1 and any other value unbox a Float, so a null or
        // mistyped argument throws.
        switch (selector) {
            case 0:
                return GreenScreen.ProgressDots.updateLayoutAction((GreenScreen.ProgressDots) target, (ViewportMetrics) argument);
            case 1:
                {
                    float floatValue = (Float) argument;
                    return StartupSplashView.SplashIconView.applySignalYOffset((StartupSplashView.SplashIconView) target, floatValue);
                }
            default:
                {
                    float floatValue = (Float) argument;
                    return NotificationsSetupView.setMessageAlphaCallback((NotificationsSetupView) target, floatValue);
                }
        }
    }
}
