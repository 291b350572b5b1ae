/*
 * Supplies a value chosen by the selector: the quick-deposit error text format for 0, 360.0 for 1,
 * and 1.0 for every other selector, including 2, 3 and negatives. The numbers come back boxed as
 * Float, so a caller must cast the result to match its selector.
 */
package com.calbeza.quickdepositmodule;

import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"}) public final class ConstantSupplier implements Function0
{
    public final int value;

    public ConstantSupplier(int value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.value) {
            case 0:
                return QuickDepositView2.Companion.getErrorTextFormat();
            case 1:
                {
                    return 360.0F;
                }
            case 2:
                {
                    return 1.0F;
                }
            case 3:
                {
                    return 1.0F;
                }
            default:
                {
                    return 1.0F;
                }
        }
    }
}
