/*
 * A one-argument function that routes a value to a setter chosen by mode. A Float goes to
 * setOffsetValue or setWidthValue on an AtoZClassificationItem; otherwise a ViewportMetrics goes
 * to TogglePanel.applyHeight.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class ValueCallbackB implements Function1 {
    public final int mode;
    /**
     * Held as a ComponentView. Modes 0 and 1 need an AtoZClassificationItem and any other mode a
     * TogglePanel, checked only by the cast at call time.
     */
    public final ComponentView target;

    public ValueCallbackB(ComponentView componentView, int i) {
        this.mode = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.mode) {
            case 0: {
                return AtoZClassificationItem.setOffsetValue((AtoZClassificationItem) this.target, (Float) p1);
            }
            case 1: {
                return AtoZClassificationItem.setWidthValue((AtoZClassificationItem) this.target, (Float) p1);
            }
            default: {
                return TogglePanel.applyHeight((TogglePanel) this.target, (ViewportMetrics) p1);
            }
        }
    }
}
