/*
 * Zero-argument Kotlin function that closes over a view and a float. On invoke(), it passes both
 * to a static helper on the view's class and boxes the float result.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class FloatArgSupplier implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;
    public final float value;

    public FloatArgSupplier(ComponentView componentView, float f, int i) {
        this.kind = i;
        this.target = componentView;
        this.value = f;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Boxing and then unboxing leaves the stored value unchanged before it is passed
                // to the helper.
                Float valueOf = Float.valueOf(this.value);
                return Float.valueOf(StartupLogoView2.subtractPrimaryTwo((StartupLogoView2) this.target, valueOf.floatValue()));
            default:
                return Float.valueOf(WelcomeLogoView.computeOffsetAlt((WelcomeLogoView) this.target, this.value));
        }
    }
}
