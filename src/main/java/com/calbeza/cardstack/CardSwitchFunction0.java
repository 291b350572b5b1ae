/*
 * Defers one of three view actions: launching the current game through a JS bridge, dispatching a
 * list of bridge arguments to a stack, or applying a gradient to a racing page. The index picks
 * the action and fixes which concrete types view and value must have.
 */
package com.calbeza.cardstack;

import java.util.List;

import com.calbeza.gen6.ui.LayoutView;

import com.calbeza.mainmodule.GradientView;
import kotlin.jvm.functions.Function0;

public final class CardSwitchFunction0 implements Function0 {
    public final int index;
    public final LayoutView view;
    public final Object value;

    public CardSwitchFunction0(int i, LayoutView layoutView, Object obj) {
        this.index = i;
        this.view = layoutView;
        this.value = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return FullWebviewOfferCard.JsBridge.launchCurrentGame((CardStack) this.view, (FullWebviewOfferCard.JsBridge) this.value);
            case 1:
                // The cast is to a raw List, so the types of its elements are not checked at this
                // point.
                List bridgeArguments = (List) this.value;
                return CardStack.dispatchBridgeArguments((CardStack) this.view, bridgeArguments);
            default:
                return RacingCardStackPage.applyGradient((RacingCardStackPage) this.view, (GradientView) this.value);
        }
    }
}
