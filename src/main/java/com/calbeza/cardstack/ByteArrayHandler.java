/*
 * Adapts six static callbacks to one single-argument Kotlin function. The kind fixed at
 * construction picks the callback, which receives the stored target and the invoke argument. Kind
 * 0 takes a byte array and kind 2 takes an Integer. Kinds 1, 3 and 4 and the default take
 * ViewportMetrics.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.DarkwashView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class ByteArrayHandler implements Function1 {
    /**
     * Selects the branch in invoke. Any value outside 0 to 4 falls through to the WebFooterView
     * branch.
     */
    public final int kind;
    public final Object target;

    public ByteArrayHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p1) {
        Object drawColorHandler;
        // Casts are checked only at run time. A target or argument of the wrong type for the
        // chosen kind throws ClassCastException here, not at construction.
        switch (this.kind) {
            case 0:
                drawColorHandler = JsMessageBridge.onShareContentLoaded((JsMessageBridge) this.target, (byte[]) p1);
                break;
            case 1:
                drawColorHandler = CardStack.layoutDarkwash((DarkwashView) this.target, (ViewportMetrics) p1);
                break;
            case 2:
                // Unboxing a null argument throws NullPointerException before handleIndex is
                // called.
                int i = ((Integer) p1).intValue();
                drawColorHandler = GamesCardHandler.handleIndex((GamesCardHandler) this.target, i);
                break;
            case 3:
                drawColorHandler = OkBannerView.applyTextFormatAction((OkBannerView) this.target, (ViewportMetrics) p1);
                break;
            case 4:
                drawColorHandler = RacingCardView.onViewportChanged((RacingCardView) this.target, (ViewportMetrics) p1);
                break;
            default:
                drawColorHandler = WebFooterView.onInsetChanged((WebFooterView) this.target, (ViewportMetrics) p1);
                break;
        }
        return drawColorHandler;
    }
}
