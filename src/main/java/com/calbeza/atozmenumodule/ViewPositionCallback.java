/*
 * A one-argument function over a held view. Mode 0 passes a Float to
 * AnimatedIconButton.applyAlphaIn, mode 1 sets the X position of an AtoZClassificationItem, and
 * any other mode forwards a Tap to AtoZMenu.onTabTapRefresh.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ViewPositionCallback implements Function1 {
    public final int mode;
    public final ComponentView target;

    public ViewPositionCallback(ComponentView componentView, int i) {
        this.mode = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object p1) {
        ComponentView view = this.target;
        switch (this.mode) {
            case 0: {
                return AnimatedIconButton.applyAlphaIn((AnimatedIconButton) view, (Float) p1);
            }
            case 1: {
                // Only this branch unboxes, so a null argument throws here but passes unchanged to
                // the other two handlers.
                float f = (Float) p1;
                AtoZMenu.Companion companion = AtoZMenu.Companion;
                ((AtoZClassificationItem) view).setX(f);
                return Unit.INSTANCE;
            }
        }
        return AtoZMenu.onTabTapRefresh((AtoZMenu) view, (Tap) p1);
    }
}
