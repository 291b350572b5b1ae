/*
 * Kotlin no-argument function that, per the selector chosen at construction, casts the stored view
 * and returns the result of one of two static helpers.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class StartupActionZero implements Function0 {
    public final int selector;
    public final ComponentView target;

    public StartupActionZero(ComponentView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                return GreenScreen.ProgressDots.createColorAction((GreenScreen.ProgressDots) target);
            // Every selector other than 0 lands here, so the target must then be a
            // NotificationsSetupView.
            default:
                return NotificationsSetupView.advanceToNextStepCallback((NotificationsSetupView) target);
        }
    }
}
