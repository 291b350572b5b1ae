/*
 * Kotlin one-argument function that dispatches on a selector fixed at construction. Each branch
 * casts the stored view to a concrete type; selectors 0 to 3 treat the argument as a boxed Float,
 * while 4 and the default treat it as ViewportMetrics. Most branches return a static helper's
 * result; selector 2 applies the alpha itself.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StartupAlphaConsumer implements Function1 {
    public final int selector;
    public final ComponentView target;

    public StartupAlphaConsumer(ComponentView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        ComponentView target = this.target;
        switch (selector) {
            case 0:
                {
                    float floatValue = (Float) argument;
                    return StartupLogoView2.applyScaleTwo((StartupLogoView2) target, floatValue);
                }
            case 1:
                {
                    float floatValue = (Float) argument;
                    return NotificationPromptView.applySwingRotationCall((NotificationPromptView) target, floatValue);
                }
            case 2:
                {
                    float floatValue = (Float) argument;
                    ((GreenScreen) target).setAlpha(floatValue);
                    // Sets the alpha directly on the view instead of calling a helper, then
                    // returns Unit to satisfy the Function1 contract.
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    float floatValue = (Float) argument;
                    return StemBannerView.updateAlpha((StemBannerView) target, floatValue);
                }
            case 4:
                return PromptView.onSizeChanged((PromptView) target, (ViewportMetrics) argument);
            // Catches every selector not in 0 to 4, negatives included.
            default:
                return UpdateInstructionsView.applyRectAction((UpdateInstructionsView) target, (ViewportMetrics) argument);
        }
    }
}
