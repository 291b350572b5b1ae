/*
 * Applies the invoke argument to one captured target through one of five handlers chosen by the
 * index. These are: metrics for an info or prompt card, an animation offset for a card, a result
 * for a web permission request, or a tap for a racing card view.
 */
package com.calbeza.cardstack;

import android.webkit.PermissionRequest;

import com.calbeza.gen6.ui.TapEvent;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ObjectSwitchFunction1 implements Function1 {
    public final int index;
    public final Object target;

    public ObjectSwitchFunction1(Object obj, int i) {
        this.index = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object p0) {
        Object target = this.target;
        switch (this.index) {
            case 0:
                return InfoCard.applyMetrics((InfoCard) target, (ViewportMetrics) p0);
            case 1:
                return PromptCard.applyMetrics((PromptCard) target, (ViewportMetrics) p0);
            case 2:
                {
                    float floatValue = (Float) p0;
                    CardStack.Companion companion = CardStack.Companion;
                    // This case discards any result of applyOffset and returns Unit.INSTANCE
                    // itself.
                    CardAnimations.applyOffset(floatValue, (Card) target);
                    return Unit.INSTANCE;
                }
            case 3:
                return WebPermissions.onPermissionResult((PermissionRequest) target, (int[]) p0);
            default:
                // Every index from 4 up, and any negative index, lands here and needs a
                // RacingCardView target.
                return RacingCardView.onTap((RacingCardView) target, (TapEvent) p0);
        }
    }
}
