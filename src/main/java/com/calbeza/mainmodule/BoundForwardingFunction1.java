/*
 * Wraps a target and kind code as a one-argument function; invoke casts the argument to
 * ViewportMetrics, a byte array or a String, depending on kind, and forwards it to one of five
 * static methods.
 */
package com.calbeza.mainmodule;

import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class BoundForwardingFunction1 implements Function1 {
    public final Object target;
    public final int kind;

    public BoundForwardingFunction1(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 1 needs the target only to be a LayoutView, while the others cast to concrete
        // classes; kind 4 and any unlisted value both reach applyHorizontalGravity.
        switch (kind) {
            case 0:
                return BannerView.updateWidthFromSize((BannerView) this.target, (ViewportMetrics) obj);
            case 1:
                return WebViewPage.onViewportSizeChanged((LayoutView) this.target, (ViewportMetrics) obj);
            case 2:
                return BreachDialogueManager.handleBreach((BreachDialogueManager) this.target, (byte[]) obj);
            case 3:
                return InPlayCard.handleInPlaySizeChange((InPlayCard) this.target, (ViewportMetrics) obj);
            default:
                return MainModule.applyHorizontalGravity((MainModule) this.target, (String) obj);
        }
    }
}
