/*
 * A one-argument function that applies a Float to the held view, through
 * AnimatedIconButton.applyScaleY in mode 0 or AtoZMenu.applyScrollY in any other mode.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function1;

public final class ValueCallbackL implements Function1 {
    public final int mode;
    public final ComponentView target;

    public ValueCallbackL(ComponentView componentView, int i) {
        this.mode = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object p1) {
        int currentMode = this.mode;
        // Unboxing here means a null argument fails before the view is cast or used.
        float f = (Float) p1;
        switch (currentMode) {
            case 0:
                return AnimatedIconButton.applyScaleY((AnimatedIconButton) (this.target), f);
            default:
                return AtoZMenu.applyScrollY((AtoZMenu) this.target, f);
        }
    }
}
