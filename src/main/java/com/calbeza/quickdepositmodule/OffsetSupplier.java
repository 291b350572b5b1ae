/*
 * Gives 0.0 as a boxed Float for selector 0 and the panel companion's label style for any other
 * selector, so a caller must know its selector to cast the result.
 */
package com.calbeza.quickdepositmodule;

import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class OffsetSupplier implements Function0
{
    public final int value;

    public OffsetSupplier(int value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.value) {
            case 0:
                {
                    return 0.0F;
                }
            default:
                return QuickDepositPanel.Companion.getLabel();
        }
    }
}
