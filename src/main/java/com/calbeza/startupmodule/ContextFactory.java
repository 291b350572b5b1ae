/*
 * Zero-argument Kotlin function whose result depends on kind: a Float read from a
 * StartupLogoView2, the result of a LocationSetupView helper, or a new BitmapImageView built from
 * a Context.
 */
package com.calbeza.startupmodule;

import android.content.Context;

import com.calbeza.gen6.ui.BitmapImageView;

import kotlin.jvm.functions.Function0;

public final class ContextFactory implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    /**
     * Typed as Object because its required type changes with kind. A mismatch only surfaces as a
     * ClassCastException inside invoke().
     */
    public final Object target;

    public ContextFactory(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Float.valueOf(StartupLogoView2.readPrimaryOffsetE((StartupLogoView2) this.target));
            case 1:
                return LocationSetupView.onPreciseLocationRequested((LocationSetupView) this.target);
            default:
                return new BitmapImageView((Context) this.target);
        }
    }
}
