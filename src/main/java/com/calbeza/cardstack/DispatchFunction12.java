/*
 * A one-argument Kotlin function that routes its input to one of two static view callbacks, chosen
 * by kind, using a stored LayoutView and an extra object. p0 must be a byte array for kind 0 and a
 * String otherwise.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.jvm.functions.Function1;

public final class DispatchFunction12 implements Function1 {
    public final int kind;
    public final LayoutView target;
    public final Object argument;

    public DispatchFunction12(int kind, LayoutView target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object p0) {
        // Only kind 0 selects the header logo callback; every other kind goes to the racing card
        // helper, so target must then be a RacingCardView.
        switch (this.kind) {
            case 0:
                return CardHeaderView.onHeaderLogoLoaded((CardHeaderView) this.target, (CardHeaderConfig) this.argument, (byte[]) p0);
            default:
                SwipeTopics owner = (SwipeTopics) this.argument;
                return RacingCardView.collectSwipeStemsWrapper((RacingCardView) this.target, owner, (String) p0);
        }
    }
}
