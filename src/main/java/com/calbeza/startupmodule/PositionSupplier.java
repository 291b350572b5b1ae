/*
 * Zero-argument Kotlin function that reads from the target view by kind: a Float from a
 * WelcomeLogoView helper, the x position of a BitmapImageView, or the result of a
 * NotificationsSetupView helper.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.BitmapImageView;
import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class PositionSupplier implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public PositionSupplier(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Float.valueOf(WelcomeLogoView.readStartYBinding2((WelcomeLogoView) this.target));
            case 1:
                // getX() is read on every call, so the result follows the view's current position.
                return Float.valueOf(((BitmapImageView) this.target).getX());
            default:
                return NotificationsSetupView.resetHeaderCallback((NotificationsSetupView) this.target);
        }
    }
}
