/*
 * Kotlin no-argument function with two branches: selector 0 passes the stored view as a
 * NotificationPromptView to readPositionEndCall, and any other value passes it as a StartupView to
 * onDelegateCompleted, returning the helper's result.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class StartupTargetSupplierTwo implements Function0 {
    public final int selector;
    public final ComponentView target;

    public StartupTargetSupplierTwo(ComponentView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                return NotificationPromptView.readPositionEndCall((NotificationPromptView) target);
            default:
                return StartupView.onDelegateCompleted((StartupView) target);
        }
    }
}
