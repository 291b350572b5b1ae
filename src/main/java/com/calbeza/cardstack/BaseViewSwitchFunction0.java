/*
 * Runs one of three no-argument actions on a captured view, chosen by the index set at
 * construction: collapsing a stack, refreshing a card background, or handling a scroller being
 * hidden.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.BaseView;

import kotlin.jvm.functions.Function0;

public final class BaseViewSwitchFunction0 implements Function0 {
    public final int index;
    public final BaseView view;

    public BaseViewSwitchFunction0(BaseView baseView, int i) {
        this.index = i;
        this.view = baseView;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                // The cast must match the index: index 0 needs a CardStack or it throws
                // ClassCastException, while index 1 passes any BaseView unchanged.
                return CardStack.collapse((CardStack) this.view);
            case 1:
                return CardBackground.refresh(this.view);
            default:
                return CardStackScroller.onHidden((CardStackScroller) this.view);
        }
    }
}
