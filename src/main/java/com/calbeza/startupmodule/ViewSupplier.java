/*
 * Zero-argument Kotlin function that computes a float from the target view on each call and
 * returns it boxed. It uses a StartupLogoView2 helper for kind 0 and a WelcomeScreenView helper
 * otherwise.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class ViewSupplier implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public ViewSupplier(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Float.valueOf(StartupLogoView2.readPrimaryOffsetC((StartupLogoView2) this.target));
            default:
                return Float.valueOf(WelcomeScreenView.getLogoWidthRef((WelcomeScreenView) this.target));
        }
    }
}
