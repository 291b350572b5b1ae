/*
 * Sends incoming viewport metrics for a captured racing card content either to the page's
 * layoutContent or to the content's own applyMetrics, chosen by the index.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class RacingContentFunction1 implements Function1 {
    public final int index;
    public final RacingCardContent content;

    public RacingContentFunction1(RacingCardContent racingCardContent, int i) {
        this.index = i;
        this.content = racingCardContent;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.index) {
            case 0:
                return RacingCardStackPage.layoutContent(this.content, (ViewportMetrics) p0);
            // Any index other than 0 uses the content's own applyMetrics.
            default:
                return RacingCardContent.applyMetrics(this.content, (ViewportMetrics) p0);
        }
    }
}
