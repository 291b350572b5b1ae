/*
 * A single-argument function that forwards to one of four static callbacks by kind, passing the
 * stored owner and the argument, and returns the callback's result.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class SwitchableHandler implements Function1 {
    public final int kind;
    /**
     * Typed Object so it can hold either a view or, for the default branch, a String.
     */
    public final Object owner;

    public SwitchableHandler(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p1) {
        Object lateralSwitcherTitleView;
        // Kinds 0 and 1 take ViewportMetrics and kind 2 a String. Any other kind treats the owner
        // as a String and the argument as a byte array.
        switch (this.kind) {
            case 0:
                lateralSwitcherTitleView = CardStackHeader.onWidthChanged((CardStackHeader) this.owner, (ViewportMetrics) p1);
                break;
            case 1:
                lateralSwitcherTitleView = CardStackTitleView.onLayoutChangedTitle((CardStackTitleView) this.owner, (ViewportMetrics) p1);
                break;
            case 2:
                lateralSwitcherTitleView = RacingCardView.applyTitle((RacingCardView) this.owner, (String) p1);
                break;
            default:
                lateralSwitcherTitleView = WebFooterView.onLanguageSaved((String) this.owner, (byte[]) p1);
                break;
        }
        return lateralSwitcherTitleView;
    }
}
