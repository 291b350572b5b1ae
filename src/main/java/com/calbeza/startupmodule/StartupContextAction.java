/*
 * Kotlin no-argument function whose selector, set at construction, picks how the untyped target is
 * read: as a view passed to a static helper, or, for selector 2, as a Context used to build a new
 * StartupContactView.IconView.
 */
package com.calbeza.startupmodule;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class StartupContextAction implements Function0 {
    public final int selector;
    public final Object target;

    public StartupContextAction(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        switch (selector) {
            case 0:
                return GreenScreen.ProgressDots.detachAction((GreenScreen.ProgressDots) target);
            case 1:
                return StartupLogoView2.getSecondaryOffset((StartupLogoView2) target);
            case 2:
                {
                    // A new icon view is created on every invoke.
                    return new StartupContactView.IconView((Context) target);
                }
            default:
                return LocationSetupView.subscribeLocationRef((LocationSetupView) target);
        }
    }
}
