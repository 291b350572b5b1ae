/*
 * A one-argument function that takes a Float and applies it to the held view: as alpha in mode 0,
 * as scale in mode 1, or as height in any other mode.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ViewHeightCallbackA implements Function1 {
    public final int mode;
    public final ComponentView target;

    public ViewHeightCallbackA(ComponentView componentView, int i) {
        this.mode = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object p1) {
        ComponentView view = this.target;
        int currentMode = this.mode;
        // Unboxed once before the switch, so a null or non-Float argument fails whatever the mode.
        float f = (Float) p1;
        switch (currentMode) {
            case 0:
                return AtoZClassificationItem.setAlphaValue((AtoZClassificationItem) view, f);
            case 1:
                return AtoZClassificationItem.setScaleValue((AtoZClassificationItem) view, f);
            default:
                int n = AtoZMenuView3.MAX_ITEMS;
                // setHeight is called on the ComponentView without a cast, so this branch accepts
                // any view type, unlike the two casting branches.
                view.setHeight(f);
                return Unit.INSTANCE;
        }
    }
}
