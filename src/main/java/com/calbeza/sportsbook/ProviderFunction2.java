/*
 * A Function2 that takes a ScreenState and a boxed Integer and dispatches on lambdaId. Id 0
 * applies content through ViewHostKt, with the captured target cast to SportsbookView. Any other
 * id goes through StartupViewHostKt, with the target cast to StartUpUiState. Both branches also
 * receive the stored flags.
 */
package com.calbeza.sportsbook;

import screen.ScreenState;
import startupui.StartupViewHostKt;
import com.calbeza.feature.startup.domain.StartUpUiState;

import kotlin.jvm.functions.Function2;

public final class ProviderFunction2 implements Function2 {
    public final int lambdaId;
    public final int flags;
    public final Object target;

    /**
     * Argument order differs from field order: the first int becomes flags and the second becomes
     * lambdaId.
     */
    public ProviderFunction2(int i, int i2, Object obj) {
        this.lambdaId = i2;
        this.target = obj;
        this.flags = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.lambdaId;
        ScreenState screenState = (ScreenState) obj;
        int intValue = ((Integer) obj2).intValue();
        switch (i) {
            case 0:
                return ViewHostKt.applyContent((SportsbookView) this.target, this.flags, screenState, intValue);
            default:
                return StartupViewHostKt.applyContent((StartUpUiState) this.target, this.flags, screenState, intValue);
        }
    }
}
