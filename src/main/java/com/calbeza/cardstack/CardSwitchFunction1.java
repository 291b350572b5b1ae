/*
 * Routes incoming viewport metrics to one of two layout handlers on a captured view: resizing a
 * full-webview offer card, or placing a racing page below the nav bar.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class CardSwitchFunction1 implements Function1 {
    public final int index;
    public final LayoutView view;

    public CardSwitchFunction1(LayoutView layoutView, int i) {
        this.index = i;
        this.view = layoutView;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.index) {
            case 0:
                return FullWebviewOfferCard.resizeWebViewCallback((FullWebviewOfferCard) this.view, (ViewportMetrics) p0);
            // Any index but 0 needs view to be a RacingCardStackPage, or the cast throws.
            default:
                return RacingCardStackPage.positionBelowNavBarOnLayout((RacingCardStackPage) this.view, (ViewportMetrics) p0);
        }
    }
}
