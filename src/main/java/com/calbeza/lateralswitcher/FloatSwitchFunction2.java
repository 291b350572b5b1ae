/*
 * Callback bound to a component view that forwards its argument to a handler picked by kind. Kinds
 * 0 to 2 unbox a Float and set the home score alpha, the away bar alpha in, or the away bar fade
 * out. Any other kind passes viewport metrics to an AutosizeTextView so it can adjust its width
 * from its host.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class FloatSwitchFunction2 implements Function1 {
    public final int kind;
    public final ComponentView target;

    public FloatSwitchFunction2(ComponentView componentView, int kind) {
        this.kind = kind;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        ComponentView componentView = this.target;
        // The cast for each branch happens only inside that branch, so a Float sent to the default
        // branch fails there with ClassCastException.
        switch (kind) {
            case 0:
                // A null argument would fail here during unboxing, with NullPointerException.
                float homeScoreAlpha = ((Float) obj).floatValue();
                return LateralSwitcher.setHomeScoreAlpha((LateralSwitcher) componentView, homeScoreAlpha);
            case 1:
                float awayBarAlpha = ((Float) obj).floatValue();
                return LateralSwitcherCell.applyAwayBarAlphaIn((LateralSwitcherCell) componentView, awayBarAlpha);
            case 2:
                float fadeOutAlpha = ((Float) obj).floatValue();
                return LateralSwitcherRow.fadeAwayBarOut((LateralSwitcherRow) componentView, fadeOutAlpha);
            default:
                return AutosizeTextView.adjustWidthFromHost((AutosizeTextView) componentView, (ViewportMetrics) obj);
        }
    }
}
