/*
 * Zero-argument Kotlin function that does nothing and returns Unit.INSTANCE on every call.
 */
package com.calbeza.startupmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UnitSupplier implements Function0<Object> {
    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
