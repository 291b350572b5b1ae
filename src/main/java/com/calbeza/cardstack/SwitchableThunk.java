/*
 * A zero-argument function that holds an owner view and a layout node. By kind, it either removes
 * a card from a CardStack or attaches a nav bar controller to a RacingCardStackPage.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.LayoutNode;
import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.racingnavbarcommon.BaseNavBarController;

import kotlin.jvm.functions.Function0;

public final class SwitchableThunk implements Function0 {
    public final int kind;
    public final LayoutNode callback;
    public final LayoutView owner;

    /**
     * The kind is the last parameter here but the first field assigned. The owner and node follow
     * the same order as their fields.
     */
    public SwitchableThunk(LayoutView layoutView, LayoutNode layoutNode, int i) {
        this.kind = i;
        this.owner = layoutView;
        this.callback = layoutNode;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object obj;
        switch (this.kind) {
            case 0:
                // removeCard takes the card first and the stack second. The node field must be a
                // Card and the owner a CardStack for kind 0.
                obj = CardStack.removeCard((Card) this.callback, (CardStack) this.owner);
                break;
            default:
                obj = RacingCardStackPage.attachNavBar((RacingCardStackPage) this.owner, (BaseNavBarController) this.callback);
                break;
        }
        return obj;
    }
}
