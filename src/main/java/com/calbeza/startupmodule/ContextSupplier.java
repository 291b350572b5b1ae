/*
 * Zero-argument Kotlin function. Kind 0 returns whatever
 * NotificationsSetupView.createFadeAnimationCallback yields for the target; any other kind builds
 * a new ComponentView from the target as a Context.
 */
package com.calbeza.startupmodule;

import android.content.Context;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class ContextSupplier implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final Object target;

    public ContextSupplier(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return NotificationsSetupView.createFadeAnimationCallback((NotificationsSetupView) this.target);
            default:
                // A fresh view is constructed on every call; nothing is cached.
                return new ComponentView((Context) this.target);
        }
    }
}
