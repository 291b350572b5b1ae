/*
 * Routes one argument to a static handler on the captured LayoutView, chosen by kind. Kind 0 fits
 * a LateralSwitcher to viewport metrics. Kinds 1, 2 and any other value unbox a Float and apply it
 * as the home bar alpha out, the home bar fade in, or the scroll offset on their respective view
 * types.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class FloatSwitchFunction1 implements Function1 {
    public final int kind;
    public final LayoutView target;

    public FloatSwitchFunction1(LayoutView layoutView, int kind) {
        this.kind = kind;
        this.target = layoutView;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        LayoutView layoutView = this.target;
        // Kind 0 expects ViewportMetrics while the other kinds expect a Float, so whatever
        // produces the argument must match the kind chosen at construction.
        switch (kind) {
            case 0:
                return LateralSwitcher.fitWidthToBounds((LateralSwitcher) layoutView, (ViewportMetrics) obj);
            case 1:
                float homeBarAlpha = ((Float) obj).floatValue();
                return LateralSwitcherCell.applyHomeBarAlphaOut((LateralSwitcherCell) layoutView, homeBarAlpha);
            case 2:
                float fadeInAlpha = ((Float) obj).floatValue();
                return LateralSwitcherRow.fadeHomeBarIn((LateralSwitcherRow) layoutView, fadeInAlpha);
            default:
                // Any kind other than 0, 1 or 2 lands here, so the target must be a
                // LateralSwitcher2.
                float offset = ((Float) obj).floatValue();
                return LateralSwitcher2.onOffsetChanged((LateralSwitcher2) layoutView, offset);
        }
    }
}
