/*
 * Kotlin no-argument function that switches on its selector: 0 forwards a NotificationPromptView
 * to a static helper, 1 passes a Context to StartupView.createGreenScreenReference, and any other
 * value runs a layout pass on a StartupView2.
 */
package com.calbeza.startupmodule;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StartupContextSupplier implements Function0 {
    public final int selector;
    public final Object target;

    public StartupContextSupplier(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        switch (selector) {
            case 0:
                return NotificationPromptView.readPositionStartCall((NotificationPromptView) target);
            case 1:
                return StartupView.createGreenScreenReference((Context) target);
            default:
                {
                    ((StartupView2) target).onLayoutPass();
                    // Returned after the call so invoke still yields a non-null result.
                    return Unit.INSTANCE;
                }
        }
    }
}
