/*
 * One-argument callback that routes its argument to one of two views, chosen by the kind fixed at
 * construction. Kind 0 treats the target as a slider and the argument as a byte array for
 * onSuspendSucceeded. Any other kind treats the target as a highlighted text label and the
 * argument as viewport metrics for onSizeChanged. Both paths return Unit.
 */
package com.calbeza.headermodule.regulatoryheader;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class SwitchedTargetAdapter implements Function1 {
    public final int kind;
    public final ComponentView target;

    public SwitchedTargetAdapter(ComponentView componentView, int kind) {
        this.kind = kind;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        ComponentView componentView = this.target;
        // If the kind does not match the target's real class or the argument's type, the call
        // fails with ClassCastException at the cast.
        switch (kind) {
            case 0:
                ((HoldSuspendBar.HoldSlider) componentView).onSuspendSucceeded((byte[]) obj);
                return kotlin.Unit.INSTANCE;
            default:
                ((HighlightedTextLabel) componentView).onSizeChanged((ViewportMetrics) obj);
                return kotlin.Unit.INSTANCE;
        }
    }
}
