/*
 * Gives 1.1 as a boxed Float for selector 0 and the panel companion's subheading style for any
 * other selector, evaluated again on each call.
 */
package com.calbeza.quickdepositmodule;

import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class TimingSupplier implements Function0
{
    public final int value;

    public TimingSupplier(int value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.value) {
            case 0:
                {
                    return 1.1F;
                }
            default:
                return QuickDepositPanel.Companion.getSubheading();
        }
    }
}
