/*
 * Defers one of two actions: navigating to a captured URI through the offers message handler, or
 * syncing the web view's Y position on a racing card view.
 */
package com.calbeza.cardstack;

import java.net.URI;

import kotlin.jvm.functions.Function0;

public final class UriSwitchFunction0 implements Function0 {
    public final int index;
    public final Object value;

    public UriSwitchFunction0(Object obj, int i) {
        this.index = i;
        this.value = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return OffersCard.OffersMessageHandler.navigateToUri((URI) this.value);
            // Any non-zero index requires value to be a RacingCardView.
            default:
                return RacingCardView.syncWebViewYWrapper((RacingCardView) this.value);
        }
    }
}
