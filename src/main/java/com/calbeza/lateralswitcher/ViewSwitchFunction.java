/*
 * Callback bound to a layout view, dispatched by kind. Kinds 0 and 1 forward a Tap to a badge or a
 * score item toggle handler. Kinds 2 to 4 unbox a Float for a row's away bar fade in, the away
 * indicator fade, or the switcher's menu scale. Any other kind updates a WidthFitView's width from
 * viewport metrics.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class ViewSwitchFunction implements Function1 {
    public final int kind;
    public final LayoutView target;

    public ViewSwitchFunction(LayoutView layoutView, int kind) {
        this.kind = kind;
        this.target = layoutView;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        LayoutView layoutView = this.target;
        // The target is declared as a LayoutView, so every branch narrows it to the concrete class
        // its handler expects.
        switch (kind) {
            case 0:
                return ToggleBadgeView.onTapToggleHandler((ToggleBadgeView) layoutView, (Tap) obj);
            case 1:
                return LateralScoreItem.forwardTapToggle((LateralScoreItem) layoutView, (Tap) obj);
            case 2:
                float fadeInAlpha = ((Float) obj).floatValue();
                return LateralSwitcherRow.fadeAwayBarIn((LateralSwitcherRow) layoutView, fadeInAlpha);
            case 3:
                float indicatorAlpha = ((Float) obj).floatValue();
                return FixtureScoreRow.applyAwayIndicatorFade((FixtureScoreRow) layoutView, indicatorAlpha);
            case 4:
                // The Float here is applied as a scale, not an alpha, though it is unboxed the
                // same way.
                float menuScale = ((Float) obj).floatValue();
                return LateralSwitcher2.setMenuScale((LateralSwitcher2) layoutView, menuScale);
            default:
                return WidthFitView.updateWidth((WidthFitView) layoutView, (ViewportMetrics) obj);
        }
    }
}
