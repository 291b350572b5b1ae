/*
 * Turns a view and an integer selector into a one-argument Kotlin function. invoke() applies the
 * argument to the view through a static helper or a direct setAlpha call, chosen by kind.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AlphaSetter implements Function1<Object, Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public AlphaSetter(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        // Only kind 2 expects a Tap. Every other kind, including values above 2, unboxes a Float.
        switch (this.kind) {
            case 0:
                float floatValue = ((Float) obj).floatValue();
                return StartupLogoView2.setIconYThree((StartupLogoView2) this.target, floatValue);
            case 1:
                float floatValue2 = ((Float) obj).floatValue();
                ((WelcomeDismissView) this.target).setAlpha(floatValue2);
                // Returns Unit.INSTANCE because Function1 still needs a result after setAlpha.
                return Unit.INSTANCE;
            case 2:
                return StartupContactView.invokeCallTapped((StartupContactView) this.target, (Tap) obj);
            default:
                float floatValue3 = ((Float) obj).floatValue();
                return WelcomeMessageView.setTextAlpha((WelcomeMessageView) this.target, floatValue3);
        }
    }
}
