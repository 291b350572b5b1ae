/*
 * One-argument callback that unboxes its Float input before branching, so every selector needs a
 * non-null Float. Only selector 2 acts: it sets the border width of the owner, cast to
 * QuickDepositView3, to that value. All branches return Unit.
 */
package com.calbeza.quickdepositmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class FloatFunction implements Function1
{
    public final int value;
    public final ComponentView owner;

    public FloatFunction(ComponentView owner, int value) {
        this.value = value;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object input) {
        int value = this.value;
        float floatValue = (Float) input;
        switch (value) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                return Unit.INSTANCE;
            case 2:
                ((QuickDepositView3) owner).getBorder().setWidth(floatValue);
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
