/*
 * Adapts four callbacks on a view to Kotlin's one-argument function type. The constructor fixes
 * the target and a kind number. Each invoke casts the argument and the target to the types that
 * kind expects, then forwards them to the matching handler.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MembersMenuAlphaFunction implements Function1 {
    public final int kind;
    public final ComponentView target;

    @Override // kotlin.jvm.functions.Function1
            public final java.lang.Object invoke(Object obj) {
        ComponentView componentView = this.target;
        switch (this.kind) {
            case 0:
                // Kind 0 expects a boxed Float. A null argument throws when unboxed, and a
                // non-Float throws ClassCastException.
                float floatValue = ((Float) obj).floatValue();
                int defaultSpacing = AlertsPopupView.DEFAULT_SPACING;
                ((ClassificationItem) componentView).setAlpha(floatValue);
                return Unit.INSTANCE;
            case 1:
                return MembersMenuImageItem.handleTap((MembersMenuImageItem) componentView, (Tap) obj);
            case 2:
                return BalanceToggleView.handleSwitchTap((BalanceToggleView) componentView, (Tap) obj);
            default:
                // Every kind other than 0, 1 or 2 falls here, so the argument must then be a
                // ViewportMetrics.
                return OfferTermsPopup.onLayoutChanged((OfferTermsPopup) componentView, (ViewportMetrics) obj);
        }
    }

    public MembersMenuAlphaFunction(ComponentView componentView, int kind) {
        this.kind = kind;
        this.target = componentView;
    }
}
