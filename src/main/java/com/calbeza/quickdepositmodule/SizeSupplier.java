/*
 * Returns the view companion's tiny text format for selector 0 and 0.0 as a boxed Float for any
 * other selector, so the result type follows the selector.
 */
package com.calbeza.quickdepositmodule;

import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class SizeSupplier implements Function0
{
    public final int value;

    public SizeSupplier(int value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.value) {
            case 0:
                return QuickDepositView2.Companion.getTinyTextFormat();
            default:
                {
                    return 0.0F;
                }
        }
    }
}
