/*
 * Returns the quick-deposit panel's default style for selector 0 and the view companion's primary
 * text format for any other selector, fetched again on each call.
 */
package com.calbeza.quickdepositmodule;

import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"}) public final class MiscSupplier implements Function0
{
    public final int value;

    public MiscSupplier(int value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.value) {
            case 0:
                return QuickDepositPanel.Companion.getDefault();
            default:
                return QuickDepositView2.Companion.getPrimaryTextFormat();
        }
    }
}
