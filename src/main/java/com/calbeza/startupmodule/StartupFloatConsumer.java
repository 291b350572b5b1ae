/*
 * Kotlin one-argument function that unboxes its Float argument and forwards it, with the stored
 * view cast per selector, to one of three static helpers.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function1;

public final class StartupFloatConsumer implements Function1 {
    public final int selector;
    public final ComponentView target;

    public StartupFloatConsumer(ComponentView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        int selector = this.selector;
        // Unboxing happens before the switch, so every selector needs a non-null Float argument or
        // invoke throws.
        float floatValue = (Float) argument;
        switch (selector) {
            case 0:
                return NotificationPromptView.applyScaleXYStepCall((NotificationPromptView) target, floatValue);
            case 1:
                return WelcomeLogoView.bindLogoYFinal((WelcomeLogoView) target, floatValue);
            default:
                return NotificationsSetupView.setHeaderAlphaCallback((NotificationsSetupView) target, floatValue);
        }
    }
}
