/*
 * Supplier over a component view and a selector. Selector 0 casts the owner to
 * QuickDepositView3.ArrowIconView and returns its current width, so there the owner must be that
 * type; every other selector returns Unit and leaves the owner alone.
 */
package com.calbeza.quickdepositmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class ViewSupplier implements Function0
{
    public final int value;
    public final ComponentView other;

    public ViewSupplier(ComponentView other, int value) {
        this.value = value;
        this.other = other;
    }

    @Override
    public final Object invoke() {
        ComponentView other = this.other;
        switch (this.value) {
            case 0:
                {
                    return ((QuickDepositView3.ArrowIconView) other).getWidth();
                }
            case 1:
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
