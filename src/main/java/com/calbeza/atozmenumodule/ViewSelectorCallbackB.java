/*
 * A one-argument function. In mode 0 it passes a Float to AtoZMenu.setContentYFromFloat; in any
 * other mode it passes a Tap to AtoZClassificationItem.onItemClicked, returning the handler's
 * result.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;

import kotlin.jvm.functions.Function1;

public final class ViewSelectorCallbackB implements Function1 {
    public final int mode;
    public final ComponentView target;

    public ViewSelectorCallbackB(ComponentView componentView, int i) {
        this.mode = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object p1) {
        // No unboxing happens here, so the argument's type is checked only by the cast in the
        // chosen branch.
        switch (this.mode) {
            case 0: {
                return AtoZMenu.setContentYFromFloat((AtoZMenu) this.target, (Float) p1);
            }
            default: {
                return AtoZClassificationItem.onItemClicked((AtoZClassificationItem) this.target, (Tap) p1);
            }
        }
    }
}
