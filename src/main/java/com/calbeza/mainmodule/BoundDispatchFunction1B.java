/*
 * Routes a ViewportMetrics argument, together with the stored ComponentView, to one of two static
 * sizing methods picked by kind, returning that method's result.
 */
package com.calbeza.mainmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class BoundDispatchFunction1B implements Function1 {
    public final ComponentView target;
    public final int kind;

    public BoundDispatchFunction1B(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 0 goes to CardPanelView; every other value, not just 1, goes to SiteSearchCard, so
        // the target's class must match the branch taken.
        switch (kind) {
            case 0:
                return CardPanelView.setPreferredPanelCardSize((CardPanelView) this.target, (ViewportMetrics) obj);
            default:
                return SiteSearchCard.configure((SiteSearchCard) this.target, (ViewportMetrics) obj);
        }
    }
}
