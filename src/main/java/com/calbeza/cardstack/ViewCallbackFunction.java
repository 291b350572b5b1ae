/*
 * A single-argument function over a ComponentView target. It either updates a HeaderBar's width
 * from ViewportMetrics or forwards a TapEvent to WebViewCard.onCloseRequest.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.TapEvent;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class ViewCallbackFunction implements Function1 {
    public final int kind;
    public final ComponentView target;

    public ViewCallbackFunction(ComponentView componentView, int i) {
        this.kind = i;
        this.target = componentView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p1) {
        Object webGameListItemView;
        // Kind 0 needs a HeaderBar target and a ViewportMetrics argument. Every other kind needs a
        // WebViewCard target and a TapEvent argument.
        switch (this.kind) {
            case 0:
                webGameListItemView = HeaderBar.updateWidth((HeaderBar) this.target, (ViewportMetrics) p1);
                break;
            default:
                webGameListItemView = WebViewCard.onCloseRequest((WebViewCard) this.target, (TapEvent) p1);
                break;
        }
        return webGameListItemView;
    }
}
