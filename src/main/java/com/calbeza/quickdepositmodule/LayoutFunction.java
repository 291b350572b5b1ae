/*
 * Callback holding a component view and a selector that returns Unit on every path. Selector 0
 * casts and unboxes the argument, so there it must be a non-null Float; other selectors accept
 * anything.
 */
package com.calbeza.quickdepositmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class LayoutFunction implements Function1
{
    public final int value;
    public final ComponentView other;

    public LayoutFunction(ComponentView other, int value) {
        this.value = value;
        this.other = other;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.value) {
            case 0:
                {
                    float floatValue = (Float) input;
                    return Unit.INSTANCE;
                }
            default:
                return Unit.INSTANCE;
        }
    }
}
