/*
 * Kotlin one-argument function that unboxes a Float once and passes it, with the stored view cast
 * to the selector's type, to one of four static helpers, returning that helper's result.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function1;

public final class StartupFloatSetter implements Function1 {
    public final int selector;
    public final ComponentView target;

    public StartupFloatSetter(ComponentView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        int selector = this.selector;
        // Unboxed ahead of the switch, so a null argument throws for every selector.
        float floatValue = (Float) argument;
        switch (selector) {
            case 0:
                return StartupSplashView.SplashIconView.applySignalYLate((StartupSplashView.SplashIconView) target, floatValue);
            case 1:
                return WelcomeLogoView.bindLogoAlpha((WelcomeLogoView) target, floatValue);
            case 2:
                return WelcomeScreenView.setBannerAlphaRef((WelcomeScreenView) target, floatValue);
            default:
                return LocationSetupView.setContentAlpha((LocationSetupView) target, floatValue);
        }
    }
}
