/*
 * Returns the quick-deposit wrapped text format for selector 0 and the panel's small bold style
 * for every other selector, fetching it again on each call.
 */
package com.calbeza.quickdepositmodule;

import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"}) public final class DefaultSupplier implements Function0
{
    public final int value;

    public DefaultSupplier(int value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.value) {
            case 0:
                return QuickDepositView2.Companion.getWrappedTextFormat();
            default:
                return QuickDepositPanel.Companion.getSmallBold();
        }
    }
}
