/*
 * Zero-argument action bound to a layout view and a selector, returning Unit on both paths.
 * Selector 0 does nothing, and any other selector tells the owner it was invalidated, which
 * requires the owner to really be a QuickDepositView.
 */
package com.calbeza.quickdepositmodule;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class ActionSupplier implements Function0
{
    public final int value;
    public final LayoutView owner;

    public ActionSupplier(LayoutView owner, int value) {
        this.value = value;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        LayoutView owner = this.owner;
        switch (this.value) {
            case 0:
                return Unit.INSTANCE;
            default:
                {
                    ((QuickDepositView) owner).onInvalidated();
                    return Unit.INSTANCE;
                }
        }
    }
}
