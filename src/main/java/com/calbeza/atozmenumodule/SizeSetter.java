/*
 * Applies a Float to the wrapped view according to the selector. Selector 0 sets the height of any
 * ComponentView directly, and selector 1 sets an AtoZMenu's content y. Other selectors set an
 * AtoZClassificationItem's content height.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;

public final class SizeSetter implements kotlin.jvm.functions.Function1 {
    public final int selector;
    public final ComponentView view;

    public SizeSetter(ComponentView componentView, int i) {
        this.selector = i;
        this.view = componentView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.selector;
        ComponentView componentView = this.view;
        // Unboxing happens before the switch, so every branch needs a non-null Float argument.
        float floatValue = ((Float) obj).floatValue();
        switch (i) {
            case 0: {
                componentView.setHeight(floatValue);
                // setHeight gives no result, so Unit is returned for Function1.
                return Unit.INSTANCE;
            }
            case 1:
                return AtoZMenu.setContentYFloat((AtoZMenu) componentView, floatValue);
            default:
                return AtoZClassificationItem.setContentHeight((AtoZClassificationItem) componentView, floatValue);
        }
    }
}
