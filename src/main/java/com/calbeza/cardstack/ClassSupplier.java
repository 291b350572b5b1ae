/*
 * A zero-argument function that calls one of two static helpers with the stored target, chosen by
 * kind.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class ClassSupplier implements Function0 {
    public final int kind;
    public final Object target;

    public ClassSupplier(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object womensDayHeaderIllustration;
        // Kind 0 expects a WebviewCardMessageHandler target. Every other kind treats the target as
        // a ComponentView for RacingCardView.queueHide.
        switch (this.kind) {
            case 0:
                womensDayHeaderIllustration = WebviewCardMessageHandler.releaseHandler((WebviewCardMessageHandler) this.target);
                break;
            default:
                womensDayHeaderIllustration = RacingCardView.queueHide((ComponentView) this.target);
                break;
        }
        return womensDayHeaderIllustration;
    }
}
