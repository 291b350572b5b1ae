/*
 * Creates a new view from the captured Android Context on each invoke. Selector 0 builds an
 * AtoZMenuView3 tag line view, and any other selector builds a plain LayoutView. Holding the
 * Context in a field keeps it reachable for as long as this factory is.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.LayoutView;

public final class TagLineFactory implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final android.content.Context context;

    public TagLineFactory(android.content.Context context, int i) {
        this.selector = i;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        android.content.Context context = this.context;
        switch (this.selector) {
            case 0: {
                return new AtoZMenuView3.TagLineView(context);
            }
            default: {
                AtoZMenu.Companion companion = AtoZMenu.Companion;
                return new LayoutView(context);
            }
        }
    }
}
