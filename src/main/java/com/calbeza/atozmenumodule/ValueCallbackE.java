/*
 * A one-argument function that takes a Float and hands it, with the held AtoZMenu, to onCrossAlpha
 * in mode 0 or to onTitleAlpha in any other mode.
 */
package com.calbeza.atozmenumodule;

import kotlin.jvm.functions.Function1;

public final class ValueCallbackE implements Function1 {
    public final int mode;
    public final AtoZMenu target;

    public ValueCallbackE(AtoZMenu atoZMenu, int i) {
        this.mode = i;
        this.target = atoZMenu;
    }

    @Override
    public final Object invoke(Object p1) {
        int currentMode = this.mode;
        // A null argument throws NullPointerException here, before either handler runs.
        float f = (Float) p1;
        switch (currentMode) {
            case 0: {
                return AtoZMenu.onCrossAlpha(this.target, f);
            }
            default: {
                return AtoZMenu.onTitleAlpha(this.target, f);
            }
        }
    }
}
