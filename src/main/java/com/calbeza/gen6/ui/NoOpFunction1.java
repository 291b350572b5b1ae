/*
 * One-argument Kotlin function that ignores its argument, including null, and always returns Unit.
 */
package com.calbeza.gen6.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NoOpFunction1 implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        Unit unit = Unit.INSTANCE;
        return unit;
    }
}
