/*
 * A zero-argument function that holds one untyped object. Depending on mode, it builds a view from
 * that object as a Context or passes it to an AtoZMenu helper.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class ContextFactorySupplier implements Function0 {
    public final int mode;
    /**
     * Typed as Object so one class can serve both Context and AtoZMenu targets. invoke casts it,
     * so an object of the wrong type for the mode throws ClassCastException.
     */
    public final Object context;

    public ContextFactorySupplier(Object object, int i) {
        this.mode = i;
        this.context = object;
    }

    @Override
    public final Object invoke() {
        Object context = this.context;
        switch (this.mode) {
            case 0: {
                AtoZClassificationItem.Companion companion = AtoZClassificationItem.Companion;
                return new AnimatedIconButton((Context) context);
            }
            case 1: {
                int j = ChangeSportTooltipView.DEFAULT_STATE;
                return new ChangeSportTooltipView.TooltipNibView((Context) context);
            }
            // Any mode other than 0 or 1 treats the object as an AtoZMenu.
            default: {
                return AtoZMenu.resetScrollFromTap((AtoZMenu) context);
            }
        }
    }
}
