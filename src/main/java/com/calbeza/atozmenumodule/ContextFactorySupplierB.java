/*
 * A zero-argument function over one untyped object. Mode 0 builds a MenuHeaderBackground from it
 * as a Context, mode 1 returns AtoZMenu.computeTopOffsetC for it, and any other mode runs
 * onLayoutPass on it as an AtoZSkeletonView.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ContextFactorySupplierB implements Function0 {
    public final int mode;
    public final Object target;

    public ContextFactorySupplierB(Object object, int i) {
        this.mode = i;
        this.target = object;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        switch (this.mode) {
            case 0: {
                AtoZClassificationItem.Companion companion = AtoZClassificationItem.Companion;
                return new MenuHeaderBackground((Context) target);
            }
            case 1: {
                return AtoZMenu.computeTopOffsetC((AtoZMenu) target);
            }
        }
        int n = AtoZSkeletonView.INITIAL_STATE;
        ((AtoZSkeletonView) target).onLayoutPass();
        // Unit is returned after the layout call, so every branch hands the caller a value.
        return Unit.INSTANCE;
    }
}
