/*
 * Pairs a view group with a child view and reacts to a size change as a Kotlin Function1. Kind 0
 * hands viewport metrics to a spin host and its spinner. Any other kind passes a Float to
 * resizeAndShiftBelow together with a validated scroll view and a layout view.
 */
package com.calbeza.openaccountmodule;

import android.view.ViewGroup;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.gen6.ui.ValidatedScrollView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class OpenAccountViewBindFunction implements Function1 {
    public final int kind;
    public final ViewGroup group;
    public final ComponentView target;

    @Override // kotlin.jvm.functions.Function1
            public final java.lang.Object invoke(Object obj) {
        if (this.kind == 0) {
            return SpinHostView.onSizeChanged((SpinHostView) this.group, (SpinnerView) this.target, (ViewportMetrics) obj);
        }
        // Here the argument must be a boxed Float, so a ViewportMetrics would fail the cast.
        return KeyboardAwareFormView.resizeAndShiftBelow((ValidatedScrollView) this.group, (LayoutView) this.target, ((Float) obj).floatValue());
    }

    public OpenAccountViewBindFunction(ViewGroup viewGroup, ComponentView componentView, int kind) {
        this.kind = kind;
        this.group = viewGroup;
        this.target = componentView;
    }
}
