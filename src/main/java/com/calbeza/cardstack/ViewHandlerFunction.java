/*
 * A single-argument function that passes ViewportMetrics to one of three layout callbacks on the
 * stored ComponentView, chosen by kind, and returns the callback's result.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class ViewHandlerFunction implements Function1 {
    public final int kind;
    public final ComponentView target;

    public ViewHandlerFunction(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p1) {
        Object promoCarouselV1View;
        // The target must match the kind: SpacedPanelView for 0, InstantGamesCard for 1 and
        // OffersCard for any other value. Otherwise the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                promoCarouselV1View = SpacedPanelView.applyInsetWidthAction((SpacedPanelView) this.target, (ViewportMetrics) p1);
                break;
            case 1:
                promoCarouselV1View = InstantGamesCard.layoutContentCallback((InstantGamesCard) this.target, (ViewportMetrics) p1);
                break;
            default:
                promoCarouselV1View = OffersCard.layoutWebViewOnResize((OffersCard) this.target, (ViewportMetrics) p1);
                break;
        }
        return promoCarouselV1View;
    }
}
