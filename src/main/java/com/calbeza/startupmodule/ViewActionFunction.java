/*
 * Wraps a view and an integer selector as a one-argument Kotlin function. invoke() forwards the
 * argument to a static helper on the view's class and returns the helper's result.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class ViewActionFunction implements Function1<Object, Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public ViewActionFunction(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 0 and 1 take a boxed Float, while kind 2, kind 3 and any other value take a Tap. A
        // mismatched argument throws ClassCastException.
        switch (this.kind) {
            case 0:
                float floatValue = ((Float) obj).floatValue();
                return StartupLogoView2.animateIconY((StartupLogoView2) this.target, floatValue);
            case 1:
                float floatValue2 = ((Float) obj).floatValue();
                return WelcomeLogoView.bindUniformScale((WelcomeLogoView) this.target, floatValue2);
            case 2:
                return StemHeaderView.onTapEvent((StemHeaderView) this.target, (Tap) obj);
            case 3:
                return LocationSetupView.handlePrimaryTap((LocationSetupView) this.target, (Tap) obj);
            default:
                return NotificationsSetupView.onSecondaryTappedCallback((NotificationsSetupView) this.target, (Tap) obj);
        }
    }
}
