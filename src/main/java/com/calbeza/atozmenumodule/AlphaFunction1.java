/*
 * Turns a one-argument Kotlin callback into one of three actions on the held ComponentView, picked
 * by the kind fixed at construction. Kinds 0 and 1 unbox the argument as a Float and apply it as
 * an alpha. Any other kind reads it as a Tap and passes it to the tooltip's dismiss handler.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AlphaFunction1 implements Function1 {
    public final int kind;
    public final ComponentView owner;

    public AlphaFunction1(ComponentView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p1) {
        ComponentView owner = this.owner;
        switch (kind) {
            case 0:
                float alpha = ((Float) p1).floatValue();
                int defaultVar = TogglePanel.DEFAULT_ALPHA;
                ((TogglePanel) owner).setAlpha(alpha);
                // Case 0 does not pass on a value from setAlpha; Unit.INSTANCE is the callback's
                // result.
                return Unit.INSTANCE;
            case 1:
                float value = ((Float) p1).floatValue();
                return AtoZClassificationItem.applyLabelAlpha((AtoZClassificationItem) owner, value);
            default:
                return ChangeSportTooltipView.dismissOnTap((ChangeSportTooltipView) owner, (Tap) p1);
        }
    }
}
