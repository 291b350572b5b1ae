/*
 * One-argument callback holding a layout view and a selector that returns Unit on every path
 * without calling the owner. For any selector other than 0 the argument is cast to Float and
 * unboxed, so a null or non-Float input throws there.
 */
package com.calbeza.quickdepositmodule;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class ByteHandler implements Function1
{
    public final int value;
    public final LayoutView owner;

    public ByteHandler(LayoutView owner, int value) {
        this.value = value;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.value) {
            case 0:
                return Unit.INSTANCE;
            default:
                {
                    float floatValue = (Float) input;
                    return Unit.INSTANCE;
                }
        }
    }
}
