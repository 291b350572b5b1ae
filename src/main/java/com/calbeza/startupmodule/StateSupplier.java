/*
 * Zero-argument Kotlin function that returns, by kind, a boxed Float read from a StartupLogoView2
 * or a boxed Boolean from a LocationSetupView check.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class StateSupplier implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public StateSupplier(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke() {
        // The two branches return different types, so a caller must know which kind it built
        // before casting the result.
        switch (this.kind) {
            case 0:
                return Float.valueOf(StartupLogoView2.getRingAlpha((StartupLogoView2) this.target));
            default:
                return Boolean.valueOf(LocationSetupView.showRestrictedMessage((LocationSetupView) this.target));
        }
    }
}
