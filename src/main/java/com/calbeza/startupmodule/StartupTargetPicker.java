/*
 * Kotlin no-argument function that casts the stored view to the type the selector implies and
 * returns the result of StartupLogoView2.restartLoop for 0,
 * NotificationPromptView.readSwingStartCall for 1, or GreenScreen.detachAction for anything else.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class StartupTargetPicker implements Function0 {
    public final int selector;
    public final ComponentView target;

    public StartupTargetPicker(ComponentView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                return StartupLogoView2.restartLoop((StartupLogoView2) target);
            case 1:
                return NotificationPromptView.readSwingStartCall((NotificationPromptView) target);
            default:
                return GreenScreen.detachAction((GreenScreen) target);
        }
    }
}
