/*
 * Kotlin one-argument function whose selector, fixed at construction, chooses both the cast
 * applied to the stored view and the argument type: a Float for 0, a Tap for 1 and 3, and
 * ViewportMetrics for 2 and the default. The chosen static helper's result is returned unchanged.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class StartupFloatDispatch implements Function1 {
    public final int selector;
    public final ComponentView target;

    public StartupFloatDispatch(ComponentView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (selector) {
            case 0:
                {
                    float floatValue = (Float) argument;
                    return StartupSplashView.SplashIconView.applySignalAlpha((StartupSplashView.SplashIconView) target, floatValue);
                }
            case 1:
                return WelcomeDismissView.onPrimaryTapped((WelcomeDismissView) target, (Tap) argument);
            case 2:
                return GreenScreen.layoutAction((GreenScreen) target, (ViewportMetrics) argument);
            case 3:
                return StartupContactView.invokeEmailTapped((StartupContactView) target, (Tap) argument);
            // Any selector outside 0 to 3 reaches this branch and needs a WelcomeLayoutView
            // target.
            default:
                return WelcomeLayoutView.onWidthChanged((WelcomeLayoutView) target, (ViewportMetrics) argument);
        }
    }
}
