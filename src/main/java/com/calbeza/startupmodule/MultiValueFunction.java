/*
 * Wraps a view and an integer selector as a one-argument Kotlin function. invoke() casts the view
 * to the class the selected branch expects, unboxes the argument where it is a number or flag, and
 * returns the result of a static helper.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class MultiValueFunction implements Function1<Object, Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public MultiValueFunction(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument type depends on kind: ViewportMetrics for 0, a Float for 1 to 3, a Tap for
        // 4, and a Boolean for 5 or any other value.
        switch (this.kind) {
            case 0:
                return StemHeaderView.StemSubtitleView.onSizeChanged((StemHeaderView.StemSubtitleView) this.target, (ViewportMetrics) obj);
            case 1:
                float floatValue = ((Float) obj).floatValue();
                return WelcomeLogoView.bindLogoYOut((WelcomeLogoView) this.target, floatValue);
            case 2:
                float floatValue2 = ((Float) obj).floatValue();
                return WelcomeScreenView.setWidgetXRef((WelcomeScreenView) this.target, floatValue2);
            case 3:
                float floatValue3 = ((Float) obj).floatValue();
                return GreenScreen.applySpinnerAlphaAction((GreenScreen) this.target, floatValue3);
            case 4:
                return LocationSetupView.openHelpLink((LocationSetupView) this.target, (Tap) obj);
            default:
                // A null Boolean throws NullPointerException when unboxed.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                return NotificationsSetupView.onPermissionResultCallback((NotificationsSetupView) this.target, booleanValue);
        }
    }
}
