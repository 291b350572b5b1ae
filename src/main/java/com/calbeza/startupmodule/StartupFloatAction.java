/*
 * Kotlin one-argument function routing by a selector fixed at construction. The argument's
 * expected type depends on the branch: a boxed Float for 0 and the default, ViewportMetrics for 1,
 * 2 and 4, and a Tap for 3. Each branch casts the stored view to its concrete type and returns the
 * matching static helper's result.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class StartupFloatAction implements Function1 {
    public final int selector;
    public final ComponentView target;

    public StartupFloatAction(ComponentView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (selector) {
            case 0:
                {
                    float floatValue = (Float) argument;
                    return StartupSplashView.SplashIconView.applySignalY((StartupSplashView.SplashIconView) target, floatValue);
                }
            case 1:
                return StemHeaderView.onBoundsChanged((StemHeaderView) target, (ViewportMetrics) argument);
            case 2:
                return LocationSetupView.moveLogo((LocationSetupView) target, (ViewportMetrics) argument);
            case 3:
                // The only branch taking a Tap; passing a Float or ViewportMetrics here throws
                // ClassCastException.
                return NotificationsSetupView.onPrimaryTappedCallback((NotificationsSetupView) target, (Tap) argument);
            case 4:
                return ForceUpdateScreen.positionLogo((ForceUpdateScreen) target, (ViewportMetrics) argument);
            default:
                {
                    float floatValue = (Float) argument;
                    return StemTextView.onAlphaChanged((StemTextView) target, floatValue);
                }
        }
    }
}
