/*
 * Handles one argument for a fixed AtoZMenu. Kind 0 unboxes a Float, calls setHeight with it and
 * returns Unit. Any other kind passes the argument as a String to checkCasinoSplashTopic and
 * returns its result.
 */
package com.calbeza.atozmenumodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class HeightSetterFunction1 implements Function1 {
    public final int kind;
    public final AtoZMenu owner;

    public HeightSetterFunction1(AtoZMenu owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p1) {
        AtoZMenu owner = this.owner;
        switch (kind) {
            case 0:
                float value = ((Float) p1).floatValue();
                AtoZMenu.Companion companion = AtoZMenu.Companion;
                owner.setHeight(value);
                return Unit.INSTANCE;
            default:
                return AtoZMenu.checkCasinoSplashTopic(owner, (String) p1);
        }
    }
}
