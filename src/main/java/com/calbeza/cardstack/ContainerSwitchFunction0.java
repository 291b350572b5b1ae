/*
 * Runs one of three no-argument actions on a captured container view: refreshing a stack's layout,
 * resetting a card, or reacting to a scroller being shown.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.ContainerView;

import kotlin.jvm.functions.Function0;

public final class ContainerSwitchFunction0 implements Function0 {
    public final int index;
    public final ContainerView view;

    public ContainerSwitchFunction0(ContainerView containerView, int i) {
        this.index = i;
        this.view = containerView;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return CardStack.refreshLayout((CardStack) this.view);
            case 1:
                // Index 1 treats the view as a Card, not a CardStack, even though the call goes
                // through CardStack.
                return CardStack.resetCard((Card) this.view);
            default:
                return CardStackScroller.onShown((CardStackScroller) this.view);
        }
    }
}
