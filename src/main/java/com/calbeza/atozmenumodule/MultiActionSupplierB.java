/*
 * A zero-argument function that acts on a held object by mode. It runs a held Function0, reads a
 * height from a held view, asks AtoZClassificationItem for an offset, or builds an AtoZMenuButton
 * from a held Context.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MultiActionSupplierB implements Function0 {
    public final int mode;
    public final Object target;

    public MultiActionSupplierB(Object object, int i) {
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
                // The wrapped function's own result is dropped, and Unit is returned instead.
                return Unit.INSTANCE;
            }
            case 1: {
                int n = AtoZMenuView3.MAX_ITEMS;
                // Modes 1 and 2 both call getHeight. Mode 2 casts to AtoZMenu, so it rejects any
                // ComponentView of another class.
                return ((ComponentView) target).getHeight();
            }
            case 2: {
                AtoZMenu.Companion companion = AtoZMenu.Companion;
                return ((AtoZMenu) target).getHeight();
            }
            case 3: {
                return AtoZClassificationItem.getItemOffset((AtoZClassificationItem) target);
            }
        }
        // Any mode above 3 or below 0 builds a button, treating the object as a Context.
        int n = AtoZExpandableMenu.DEFAULT_SPACING;
        return new AtoZExpandableMenu.AtoZMenuButton((Context) target);
    }
}
