/*
 * Supplies 1.0 boxed as Float for selector 0 and the panel companion's large style for any other
 * selector, looked up on each call.
 */
package com.calbeza.quickdepositmodule;

import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class ScaleSupplier implements Function0
{
    public final int value;

    public ScaleSupplier(int value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.value) {
            case 0:
                {
                    return 1.0F;
                }
            default:
                return QuickDepositPanel.Companion.getLarge();
        }
    }
}
