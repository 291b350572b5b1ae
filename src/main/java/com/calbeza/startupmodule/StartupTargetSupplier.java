/*
 * Kotlin no-argument function that forwards the stored view, cast per selector, to
 * NotificationPromptView.playIntroCall for 0, WelcomeLogoView.readStartYValue for 1, or
 * LocationSetupView.notifyDelegateRef for any other selector, returning the helper's result.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class StartupTargetSupplier implements Function0 {
    public final int selector;
    public final ComponentView target;

    public StartupTargetSupplier(ComponentView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                return NotificationPromptView.playIntroCall((NotificationPromptView) target);
            case 1:
                return WelcomeLogoView.readStartYValue((WelcomeLogoView) target);
            default:
                // A mismatch between selector and view type surfaces as a ClassCastException at
                // the cast.
                return LocationSetupView.notifyDelegateRef((LocationSetupView) target);
        }
    }
}
