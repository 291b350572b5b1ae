/*
 * Zero-argument Kotlin function that returns one of three results by kind: a Float computed from a
 * WelcomeScreenView, the result of a LocationSetupView helper, or a new LayoutView created from a
 * Context on each call.
 */
package com.calbeza.startupmodule;

import android.content.Context;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.jvm.functions.Function0;

public final class ContextViewFactory implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    /**
     * Holds a view for kinds 0 and 1 and a Context for the default kind.
     */
    public final Object target;

    public ContextViewFactory(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Float.valueOf(WelcomeScreenView.computeTotalHeightRef((WelcomeScreenView) this.target));
            case 1:
                return LocationSetupView.resetLocationPanel((LocationSetupView) this.target);
            default:
                return new LayoutView((Context) this.target);
        }
    }
}
