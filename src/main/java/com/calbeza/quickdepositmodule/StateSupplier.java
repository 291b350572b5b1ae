/*
 * Supplier over a component view and a selector. Selectors 0 and 1 return Unit, while every other
 * selector, negatives included, returns the deposit value read from the owner, which must then be
 * a QuickDepositView3.
 */
package com.calbeza.quickdepositmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class StateSupplier implements Function0
{
    public final int value;
    public final ComponentView other;

    public StateSupplier(ComponentView other, int value) {
        this.value = value;
        this.other = other;
    }

    @Override
    public final Object invoke() {
        switch (this.value) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                return Unit.INSTANCE;
            default:
                return ((QuickDepositView3) this.other).getDepositValue();
        }
    }
}
