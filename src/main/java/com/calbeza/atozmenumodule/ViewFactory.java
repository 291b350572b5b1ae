/*
 * Builds a view or reads a value from a single source object whose expected type changes with the
 * selector. Selectors 0 and 1 treat the source as an Android Context and create a new
 * AttributedTextField or ComponentView. Any other selector treats the source as an
 * AtoZExpandableMenu and returns its item height.
 */
package com.calbeza.atozmenumodule;

import com.calbeza.gen6.ui.AttributedTextField;
import com.calbeza.gen6.ui.ComponentView;

public final class ViewFactory implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final Object source;

    /**
     * The source is stored as Object, so a wrong type is only detected by the cast when invoke
     * runs.
     */
    public ViewFactory(Object obj, int i) {
        this.selector = i;
        this.source = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object obj = this.source;
        switch (this.selector) {
            case 0: {
                int companion = AtoZMenuView3.TagLineView.Companion;
                return new AttributedTextField((android.content.Context) obj);
            }
            case 1: {
                AtoZClassificationItem.Companion companion = AtoZClassificationItem.Companion;
                return new ComponentView((android.content.Context) obj);
            }
            default:
                return AtoZExpandableMenu.getItemHeight((AtoZExpandableMenu) obj);
        }
    }
}
