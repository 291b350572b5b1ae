/*
 * A zero-argument function over one untyped object whose mode decides both its cast and its use.
 * Mode 0 passes it to AtoZMenu.dismissSplashWrapper, mode 1 builds a ValidatedScrollView from it
 * as a Context, and any other mode passes it to AtoZClassificationItem.buildItemView.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import com.calbeza.gen6.ui.ValidatedScrollView;

import kotlin.jvm.functions.Function0;

public final class ContextFactorySupplierC implements Function0 {
    public final int mode;
    /**
     * Must match the type its mode expects, or the cast in invoke throws ClassCastException.
     */
    public final Object target;

    public ContextFactorySupplierC(Object object, int i) {
        this.mode = i;
        this.target = object;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        switch (this.mode) {
            case 0: {
                return AtoZMenu.dismissSplashWrapper((AtoZMenu) target);
            }
            case 1: {
                AtoZMenu.Companion companion = AtoZMenu.Companion;
                return new ValidatedScrollView((Context) target);
            }
        }
        return AtoZClassificationItem.buildItemView((AtoZClassificationItem) target);
    }
}
