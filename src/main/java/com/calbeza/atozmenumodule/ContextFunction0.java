/*
 * A Function0 whose single stored object is read as a Context for kinds 0 and 1, and as an
 * AtoZClassificationItem for any other kind. The constructor argument must match the kind, or the
 * cast throws ClassCastException when invoke runs.
 */
package com.calbeza.atozmenumodule;

import android.content.Context;

import com.calbeza.gen6.ui.SimpleView;

import kotlin.jvm.functions.Function0;

public final class ContextFunction0 implements Function0 {
    public final int kind;
    public final Object context;

    public ContextFunction0(Object context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Object context = this.context;
        switch (kind) {
            case 0:
                int maxItems = AtoZMenuView3.MAX_ITEMS;
                return new SimpleView((Context) context);
            case 1:
                return AtoZExpandableMenu.AtoZMenuButton.createChevron((Context) context);
            default:
                return AtoZClassificationItem.getItemLabel((AtoZClassificationItem) context);
        }
    }
}
