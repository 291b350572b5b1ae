/*
 * Kotlin no-argument function that reads its untyped target according to a selector: as one of
 * several views for selectors 0 to 3, whose helper or getter result is returned, or as a Context
 * for any other value, which builds a new SingleLineTextView.
 */
package com.calbeza.startupmodule;

import android.content.Context;

import com.calbeza.gen6.ui.SingleLineTextView;

import kotlin.jvm.functions.Function0;

public final class StartupSupplier implements Function0 {
    public final int selector;
    public final Object target;

    public StartupSupplier(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        switch (selector) {
            case 0:
                return NotificationPromptView.advanceSwingCall((NotificationPromptView) target);
            case 1:
                return WelcomeLogoView.readStartYBinding((WelcomeLogoView) target);
            case 2:
                {
                    // Returns the view's content height directly, boxed, without a helper.
                    return ((WelcomeScreenView) target).getContentHeight();
                }
            case 3:
                return NotificationsSetupView.advanceToNextCallback((NotificationsSetupView) target);
            default:
                {
                    return new SingleLineTextView((Context) target);
                }
        }
    }
}
