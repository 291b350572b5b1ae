/*
 * A one-argument function that takes a Float and pushes it into a view-specific setter picked by
 * mode, returning that setter's result.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function1;

public final class ValueCallbackC implements Function1 {
    public final int mode;
    public final ComponentView target;

    public ValueCallbackC(ComponentView componentView, int i) {
        this.mode = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object p1) {
        int currentMode = this.mode;
        // Unboxed before the switch, so every mode rejects null and non-Float arguments alike.
        float f = (Float) p1;
        switch (currentMode) {
            case 0: {
                return AnimatedIconButton.setAlphaProgress((AnimatedIconButton) this.target, f);
            }
            case 1: {
                return AtoZMenu.setContentYValue((AtoZMenu) this.target, f);
            }
            // Any mode other than 0 or 1 expects the view to be an AtoZExpandableMenu.
            default: {
                return AtoZExpandableMenu.setChevronProgressFrame((AtoZExpandableMenu) this.target, f);
            }
        }
    }
}
