/*
 * Kotlin one-argument function that forwards ViewportMetrics to one of two static helpers:
 * selector 0 goes to WelcomeScreen.WelcomeLayout.handleWidthChange, any other value to
 * PromptView.applyTextFormatsFromEvent, with the stored view cast to match.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class StartupHandleConsumer implements Function1 {
    public final int selector;
    public final ComponentView target;

    public StartupHandleConsumer(ComponentView target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (selector) {
            case 0:
                return WelcomeScreen.WelcomeLayout.handleWidthChange((WelcomeScreen.WelcomeLayout) target, (ViewportMetrics) argument);
            default:
                // Reached by every selector but 0, so the target must then be a PromptView.
                return PromptView.applyTextFormatsFromEvent((PromptView) target, (ViewportMetrics) argument);
        }
    }
}
