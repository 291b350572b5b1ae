/*
 * Callback bound to a component view that dispatches on kind. Kinds 0 to 2 unbox a Float for the
 * badge's centre alpha, the row's timer wrapper alpha out, or the score row's home indicator fade.
 * Any other kind hands viewport metrics to a WidthTrackingView's onLayoutWidth.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class FloatSwitchFunction4 implements Function1 {
    public final int kind;
    public final ComponentView target;

    public FloatSwitchFunction4(ComponentView componentView, int kind) {
        this.kind = kind;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        ComponentView componentView = this.target;
        // The target and the argument are cast inside each branch, so a mismatched kind only
        // surfaces when the callback runs.
        switch (kind) {
            case 0:
                float centerAlpha = ((Float) obj).floatValue();
                return ToggleBadgeView.applyCenterAlphaStartHandler((ToggleBadgeView) componentView, centerAlpha);
            case 1:
                float timerAlpha = ((Float) obj).floatValue();
                return LateralSwitcherRow.setTimerWrapperAlphaOut((LateralSwitcherRow) componentView, timerAlpha);
            case 2:
                float indicatorAlpha = ((Float) obj).floatValue();
                return FixtureScoreRow.applyHomeIndicatorFade((FixtureScoreRow) componentView, indicatorAlpha);
            default:
                // Any kind other than 0, 1 or 2 reaches this branch, so it expects ViewportMetrics
                // rather than a Float.
                return WidthTrackingView.onLayoutWidth((WidthTrackingView) componentView, (ViewportMetrics) obj);
        }
    }
}
