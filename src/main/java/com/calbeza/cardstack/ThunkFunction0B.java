/*
 * A zero-argument Kotlin function over a LayoutView and two objects, chosen by kind. Kind 0
 * launches a game from an offers card through a card stack host and a String key. Any other kind
 * applies a maximum height involving a validated scroll view and an open account view, with the
 * LayoutView passed as the context argument.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.ValidatedScrollView;
import com.calbeza.openaccountmodule.OpenAccountView;

import kotlin.jvm.functions.Function0;

public final class ThunkFunction0B implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final LayoutView target;

    /**
     * The meaning of first and second depends on kind, so their types must be chosen to match.
     */
    public ThunkFunction0B(int kind, LayoutView target, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                CardStackHost host = (CardStackHost) this.first;
                String key = (String) this.second;
                // For kind 0 the target must be an OffersCard; it is passed last.
                return OffersCard.runLaunchGame(host, key, (OffersCard) this.target);
            }
            default: {
                // For this path the target is passed as the third argument, after the scroll view
                // and the account view.
                LayoutView context = this.target;
                ValidatedScrollView view = (ValidatedScrollView) this.first;
                OpenAccountView view2 = (OpenAccountView) this.second;
                return OpenAccountView.applyMaxHeightTrampoline(view, view2, context);
            }
        }
    }
}
