/*
 * Deferred call on a stored CardStack. classId 0 runs CasinoWebsiteView.syncLeagues and any other
 * value runs RacingPage.dismissOverlay, so the stack must be an instance of the matching subtype
 * or the cast throws.
 */
package com.calbeza.mainmodule;

import com.calbeza.cardstack.CardStack;

import kotlin.jvm.functions.Function0;

public final class CardStackProvider implements Function0 {
    public final int classId;
    public final CardStack stack;

    public CardStackProvider(CardStack stack, int classId) {
        this.classId = classId;
        this.stack = stack;
    }

    @Override
    public final Object invoke() {
        if (this.classId != 0) {
            return RacingPage.dismissOverlay((RacingPage) this.stack);
        }
        return CasinoWebsiteView.syncLeagues((CasinoWebsiteView) this.stack);
    }
}
