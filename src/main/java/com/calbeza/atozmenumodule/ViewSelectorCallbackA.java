/*
 * A one-argument function that routes its argument, with the held view, to a static handler chosen
 * by mode. A Float goes to AnimatedIconButton.setScaleFromFloat, or a Tap goes to
 * AtoZMenu.onPopularItemTap or AtoZClassificationItem.onItemTapped.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class ViewSelectorCallbackA implements Function1 {
    public final int mode;
    public final ComponentView target;

    public ViewSelectorCallbackA(ComponentView componentView, int i) {
        this.mode = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object p1) {
        // Any mode other than 0 or 1 takes the item branch, so mode 0 is the only one expecting a
        // Float.
        switch (this.mode) {
            case 0: {
                return AnimatedIconButton.setScaleFromFloat((AnimatedIconButton) this.target, (Float) p1);
            }
            case 1: {
                return AtoZMenu.onPopularItemTap((AtoZMenu) this.target, (Tap) p1);
            }
            default: {
                return AtoZClassificationItem.onItemTapped((AtoZClassificationItem) this.target, (Tap) p1);
            }
        }
    }
}
