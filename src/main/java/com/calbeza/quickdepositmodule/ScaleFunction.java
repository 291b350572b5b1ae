/*
 * Callback holding a component view and a selector that returns Unit on every path. Selector 0
 * only casts and unboxes the argument, which must then be a non-null Float; other selectors ignore
 * the argument and mark on the owner that a response was received.
 */
package com.calbeza.quickdepositmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class ScaleFunction implements Function1
{
    public final int value;
    public final ComponentView other;

    public ScaleFunction(ComponentView other, int value) {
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
                ((QuickDepositView3) this.other).markResponseReceived();
                return Unit.INSTANCE;
        }
    }
}
