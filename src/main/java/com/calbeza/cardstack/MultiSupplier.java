/*
 * A zero-argument function that forwards to one of four static helpers. The kind given at
 * construction picks the helper, which receives the stored target; its result is returned.
 */
package com.calbeza.cardstack;

import kotlin.jvm.functions.Function0;

public final class MultiSupplier implements Function0 {
    public final int kind;
    public final Object target;

    public MultiSupplier(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object womensDayMessageBar;
        // The kind and the target must match. Kind 0 needs a WebviewCardMessageHandler, kind 1 a
        // CardStack, kind 2 a RacingCardView, and any other kind a CardStackSection; otherwise the
        // cast throws.
        switch (this.kind) {
            case 0:
                womensDayMessageBar = WebviewCardMessageHandler.prepareHandler((WebviewCardMessageHandler) this.target);
                break;
            case 1:
                womensDayMessageBar = CardStack.resetStack((CardStack) this.target);
                break;
            case 2:
                womensDayMessageBar = RacingCardView.refreshNavBar((RacingCardView) this.target);
                break;
            default:
                womensDayMessageBar = CardStackSection.collapseSection((CardStackSection) this.target);
                break;
        }
        return womensDayMessageBar;
    }
}
