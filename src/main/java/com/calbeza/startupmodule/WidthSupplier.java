/*
 * Zero-argument Kotlin function that reads a width from the target view on each call and returns
 * it boxed. Kind 0 uses CheckmarkMaskView.getWidthValue(); any other kind uses a WelcomeScreenView
 * helper.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class WidthSupplier implements Function0<Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public WidthSupplier(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Float.valueOf(((CheckmarkView.CheckmarkMaskView) this.target).getWidthValue());
            default:
                return Float.valueOf(WelcomeScreenView.getBannerWidthRef((WelcomeScreenView) this.target));
        }
    }
}
