/*
 * Each call returns the heading text format read from the quick-deposit view companion.
 */
package com.calbeza.quickdepositmodule;

import kotlin.jvm.functions.Function0;

@SuppressWarnings({"rawtypes", "unchecked"}) public final class DepositSupplier implements Function0
{
    @Override
    public final Object invoke() {
        return QuickDepositView2.Companion.getHeadingTextFormat();
    }
}
