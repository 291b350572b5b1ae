/*
 * Callback bound to a component view, where kind picks both the target's type and the argument's
 * type. Kinds 0 to 2 unbox a Float for the away cell fade in, the timer wrapper alpha in, or the
 * item alpha taken from the menu. Kind 3 and any other kind take viewport metrics, for a fixture
 * card's size change or a GradientBar's full-size layout.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class FloatSwitchFunction3 implements Function1 {
    public final int kind;
    public final ComponentView target;

    public FloatSwitchFunction3(ComponentView componentView, int kind) {
        this.kind = kind;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        ComponentView componentView = this.target;
        // Values outside 0 to 3 all reach the GradientBar branch, so for example kind 9 requires a
        // GradientBar target.
        switch (kind) {
            case 0:
                float fadeInAlpha = ((Float) obj).floatValue();
                return LateralSwitcher.fadeAwayCellIn((LateralSwitcher) componentView, fadeInAlpha);
            case 1:
                float timerAlpha = ((Float) obj).floatValue();
                return LateralSwitcherRow.setTimerWrapperAlphaIn((LateralSwitcherRow) componentView, timerAlpha);
            case 2:
                float menuAlpha = ((Float) obj).floatValue();
                return LateralSwitcher2.setItemAlphaFromMenu((LateralSwitcher2) componentView, menuAlpha);
            case 3:
                // Kinds 3 and the default share the metrics argument type but cast the target to
                // different view classes.
                return FixtureCardView.sizeChangedAction((FixtureCardView) componentView, (ViewportMetrics) obj);
            default:
                return GradientBar.applyFullSize((GradientBar) componentView, (ViewportMetrics) obj);
        }
    }
}
