/*
 * Kotlin one-argument function with seven branches chosen by a selector set at construction.
 * Selectors 0, 1, 3 and 4 unbox a Float argument, while 2, 5 and the default expect
 * ViewportMetrics; each branch casts the stored view to its own concrete type and returns the
 * static helper's result, so the selector and the view passed in must agree.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class StartupMultiConsumer implements Function1 {
    public final int selector;
    public final ComponentView target;

    public StartupMultiConsumer(ComponentView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (selector) {
            case 0:
                {
                    float floatValue = (Float) argument;
                    return NotificationPromptView.applyScaleXYCall((NotificationPromptView) target, floatValue);
                }
            case 1:
                {
                    float floatValue = (Float) argument;
                    return WelcomeScreenView.setLogoAlphaRef((WelcomeScreenView) target, floatValue);
                }
            case 2:
                return WelcomeScreenButton.onWidthChanged((WelcomeScreenButton) target, (ViewportMetrics) argument);
            case 3:
                {
                    float floatValue = (Float) argument;
                    return WelcomeHeading.fadeAmount((WelcomeHeading) target, floatValue);
                }
            case 4:
                {
                    float floatValue = (Float) argument;
                    return NotificationsSetupView.setContentAlphaCallback((NotificationsSetupView) target, floatValue);
                }
            case 5:
                // StartupView and StartupView2 are handled separately: selector 5 needs the
                // former, and any value other than 0 to 5 the latter.
                return StartupView.onRectChanged((StartupView) target, (ViewportMetrics) argument);
            default:
                return StartupView2.onLayoutUpdate((StartupView2) target, (ViewportMetrics) argument);
        }
    }
}
