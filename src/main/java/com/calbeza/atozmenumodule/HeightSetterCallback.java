/*
 * A one-argument function that takes a Float, applies it as the height of the AtoZMenu it holds,
 * and returns Unit.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class HeightSetterCallback implements Function1 {
    public final int mode;
    public final AtoZMenu target;

    public HeightSetterCallback(AtoZMenu atoZMenu, int i) {
        this.mode = i;
        this.target = atoZMenu;
    }

    @Override
    public final Object invoke(Object p1) {
        // Stored as an AtoZMenu but read through the ComponentView type, on which setHeight is
        // called.
        ComponentView view = this.target;
        int currentMode = this.mode;
        // Unboxing throws NullPointerException on a null argument and ClassCastException on
        // anything that is not a Float, before any height changes.
        float f = (Float) p1;
        // Mode 0 and every other mode do the same thing, so the stored mode does not change the
        // result.
        switch (currentMode) {
            case 0: {
                AtoZMenu.Companion companion = AtoZMenu.Companion;
                view.setHeight(f);
                return Unit.INSTANCE;
            }
            default: {
                AtoZMenu.Companion companion = AtoZMenu.Companion;
                view.setHeight(f);
                return Unit.INSTANCE;
            }
        }
    }
}
