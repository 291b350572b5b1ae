/*
 * Wraps a view and an integer selector as a one-argument Kotlin function. Its invoke() forwards
 * the argument to a static helper on the view's concrete class and returns that helper's result.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.BitmapImageView;
import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class ActionDispatcher implements Function1<Object, Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public ActionDispatcher(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        // Any kind other than 0, 1 or 2 takes the default branch. Both the view and the argument
        // must match that branch's casts, or a ClassCastException is thrown.
        switch (this.kind) {
            case 0:
                float floatValue = ((Float) obj).floatValue();
                return WelcomeScreenView.setBannerScaleRef((WelcomeScreenView) this.target, floatValue);
            case 1:
                float floatValue2 = ((Float) obj).floatValue();
                return WelcomeHeading.fadeTo((WelcomeHeading) this.target, floatValue2);
            case 2:
                return DeprecatedOsView.openLastDomainCallback((DeprecatedOsView) this.target, (Tap) obj);
            default:
                return UpdateInstructionsView.layoutLogoAction((BitmapImageView) this.target, (ViewportMetrics) obj);
        }
    }
}
