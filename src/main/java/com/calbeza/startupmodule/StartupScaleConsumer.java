/*
 * Kotlin one-argument function over an untyped target, with branches chosen by a selector fixed at
 * construction. Selectors 0 to 3 unbox a Float, 4 takes ViewportMetrics, 5 a String, and the
 * default a Tap; the target is cast to a different type per branch, including a GradientSpec.
 * Selector 1 applies the value itself instead of delegating.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StartupScaleConsumer implements Function1 {
    public final int selector;
    public final Object target;

    public StartupScaleConsumer(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        Object target = this.target;
        switch (selector) {
            case 0:
                {
                    float floatValue = (Float) argument;
                    return StartupLogoView2.setIconAlphaTwo((StartupLogoView2) target, floatValue);
                }
            case 1:
                {
                    float floatValue = (Float) argument;
                    ((StartupLogoView2.ArrowIconView) target).setScaleX(floatValue);
                    // Scales only horizontally, then returns Unit as the Function1 result.
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    float floatValue = (Float) argument;
                    return GreenScreen.setSpinnerAlphaAction((GreenScreen) target, floatValue);
                }
            case 3:
                {
                    float floatValue = (Float) argument;
                    return StartupSplashView.setLogoAlpha((StartupSplashView) target, floatValue);
                }
            case 4:
                return StartupContactView.invokeSizeChanged((StartupContactView) target, (ViewportMetrics) argument);
            case 5:
                // The String argument is forwarded as is to ForceUpdateScreen.openBrowser.
                return ForceUpdateScreen.openBrowser((ForceUpdateScreen) target, (String) argument);
            default:
                return UpdateInstructionsView.resolveDomainAction((GradientSpec) target, (Tap) argument);
        }
    }
}
