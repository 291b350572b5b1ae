/*
 * Kotlin no-argument function that reads its untyped target per selector: 0 and 1 cast it to a
 * view and return a static helper's result, while any other value treats it as a Context and
 * builds a new SingleLineTextView. StartupRunnable wraps instances of this type to run them as a
 * Runnable.
 */
package com.calbeza.startupmodule;

import android.content.Context;

import com.calbeza.gen6.ui.SingleLineTextView;

import kotlin.jvm.functions.Function0;

public final class StartupViewFactory implements Function0 {
    public final int selector;
    public final Object target;

    public StartupViewFactory(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        switch (selector) {
            case 0:
                return GreenScreen.Logo.reportAction((GreenScreen.Logo) target);
            case 1:
                return StartupLogoView2.swapOffsets((StartupLogoView2) target);
            default:
                {
                    return new SingleLineTextView((Context) target);
                }
        }
    }
}
