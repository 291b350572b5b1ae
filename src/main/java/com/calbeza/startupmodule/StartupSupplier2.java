/*
 * Zero-argument function that holds only a selector and returns Unit, the boxed value 1.0f, or a
 * text style from StartupContactView.
 */
package com.calbeza.startupmodule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StartupSupplier2 implements Function0 {
    public final /* synthetic */ int kind;

    public /* synthetic */ StartupSupplier2(int i10) {
        this.kind = i10;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                return Float.valueOf(1.0f);
            // Any selector other than 0 or 1 calls createTextStyle again on every invoke.
            default:
                return StartupContactView.createTextStyle();
        }
    }
}
