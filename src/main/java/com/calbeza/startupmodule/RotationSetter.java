/*
 * Wraps a view and an integer selector as a one-argument Kotlin function that always takes a boxed
 * Float. It applies that value to the view through a static helper or, for kind 2, through a
 * direct setRotation call.
 */
package com.calbeza.startupmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RotationSetter implements Function1<Object, Object> {
    // Selects which branch invoke() runs.
    public final int kind;
    public final ComponentView target;

    public RotationSetter(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        // Every branch unboxes the argument, so a null or non-Float input fails whichever kind is
        // set.
        switch (this.kind) {
            case 0:
                float floatValue = ((Float) obj).floatValue();
                return CheckmarkView.CheckmarkMaskView.setMaskX((CheckmarkView.CheckmarkMaskView) this.target, floatValue);
            case 1:
                float floatValue2 = ((Float) obj).floatValue();
                return StartupLogoView2.setBarAlphaTwo((StartupLogoView2) this.target, floatValue2);
            case 2:
                float floatValue3 = ((Float) obj).floatValue();
                ((UpdateInstructionsView.Spinner) this.target).setRotation(floatValue3);
                return Unit.INSTANCE;
            default:
                return ForceUpdateScreen.applyAlpha((ForceUpdateScreen) this.target, ((Float) obj).floatValue());
        }
    }
}
