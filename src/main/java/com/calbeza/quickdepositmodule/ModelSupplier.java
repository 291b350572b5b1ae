/*
 * Returns Unit for every selector and never reads the stored component view, so the result does
 * not depend on the constructor arguments.
 */
package com.calbeza.quickdepositmodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class ModelSupplier implements Function0
{
    public final int value;
    public final ComponentView other;

    public ModelSupplier(ComponentView other, int value) {
        this.value = value;
        this.other = other;
    }

    @Override
    public final Object invoke() {
        switch (this.value) {
            case 0:
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
