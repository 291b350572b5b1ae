/*
 * Callback over a ComponentView that passes viewport metrics or a tap to static helpers, or sets
 * alpha on an OffersStemView.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LayoutFunction1 implements Function1 {

    public final ComponentView target;

    public final int classId;

    public LayoutFunction1(ComponentView componentView, int i) {
        this.classId = i;
        this.target = componentView;
    }

    @Override
    public final Object invoke(Object obj) {
        // Example: classId 2 with 0.5f sets the OffersStemView's alpha to 0.5 and returns Unit. A
        // null argument in that branch throws when it is unboxed.
        switch (this.classId) {
            case 0:
                return RightAlignedLabel.setTarget_delegate$lambda$3((RightAlignedLabel) this.target, (ViewportMetrics) obj);
            case 1:
                return BannerView.verifyTap_delegate$lambda$4((BannerView) this.target, (Tap) obj);
            default: {
                float alpha = (Float) obj;
                OffersStemView.Companion companion = OffersStemView.Companion;
                ((OffersStemView) this.target).setAlpha(alpha);
                return Unit.INSTANCE;
            }
        }
    }
}
