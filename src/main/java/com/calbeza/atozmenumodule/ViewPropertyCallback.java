/*
 * A one-argument function that takes a Float and sets one property on the held view by mode. Mode
 * 0 sets alpha scale on an AnimatedIconButton, mode 1 sets height on any view, and any other mode
 * sets alpha on an AtoZClassificationItem.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ViewPropertyCallback implements Function1 {
    public final int mode;
    public final ComponentView target;

    public ViewPropertyCallback(ComponentView componentView, int i) {
        this.mode = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object p1) {
        ComponentView view = this.target;
        int currentMode = this.mode;
        // Unboxed before the switch, so every mode fails on null before any cast is made.
        float f = (Float) p1;
        switch (currentMode) {
            case 0:
                return AnimatedIconButton.setAlphaScale((AnimatedIconButton) (view), f);
            case 1:
                int n = AtoZMenuView3.MAX_ITEMS;
                (view).setHeight(f);
                return Unit.INSTANCE;
            // Modes 1 and the default return Unit, since their setters are called only for their
            // effect.
            default:
                AtoZClassificationItem.Companion companion = AtoZClassificationItem.Companion;
                ((AtoZClassificationItem) (view)).setAlpha(f);
                return Unit.INSTANCE;
        }
    }
}
