/*
 * A zero-argument function over one untyped object. Mode 0 runs it as a Function0 and returns
 * Unit, mode 1 returns AtoZClassificationItem.getDefaultWidth for it, and any other mode builds a
 * new ComponentView from it as a Context.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ViewFactorySupplierB implements Function0 {
    public final int mode;
    public final Object target;

    public ViewFactorySupplierB(Object object, int i) {
        this.mode = i;
        this.target = object;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        switch (this.mode) {
            case 0: {
                int n = AnimatedIconButton.ZERO;
                ((Function0) target).invoke();
                // The wrapped function's result is discarded; only Unit comes back.
                return Unit.INSTANCE;
            }
            case 1: {
                return AtoZClassificationItem.getDefaultWidth((AtoZClassificationItem) target);
            }
        }
        int n = AtoZExpandableMenu.AtoZMenuButton.DEFAULT_PADDING;
        return new ComponentView((Context) target);
    }
}
