package com.calbeza.mainmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Always returns Unit.
 */
public final class UnitProvider implements Function0 {
    @Override
    public final Object invoke() {
        // Touches the companion so the class is initialised.
        CasinoWebsiteView.Companion companion = CasinoWebsiteView.Companion;
        return Unit.INSTANCE;
    }
}
