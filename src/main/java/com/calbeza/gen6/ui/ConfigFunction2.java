/*
 * Stateless two-argument Kotlin function. Kind 0 returns LayoutKt.measurePercentFill for a
 * LayoutNode and its LayoutProperties; any other kind takes two Booleans and returns Unit.
 */
package com.calbeza.gen6.ui;

import com.calbeza.openaccountmodule.OpenAccountTextField3;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ConfigFunction2 implements Function2 {
    public final int kind;

    public ConfigFunction2(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                return LayoutKt.measurePercentFill((LayoutNode) first, (LayoutProperties) second);
            // Both arguments must be non-null Booleans even though the result is always Unit,
            // since the casts and unboxing still run.
            default:
                ((Boolean) first).booleanValue();
                ((Boolean) second).booleanValue();
                OpenAccountTextField3.Companion companion = OpenAccountTextField3.Companion;
                return Unit.INSTANCE;
        }
    }
}
