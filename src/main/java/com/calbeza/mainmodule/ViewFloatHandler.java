/*
 * One-argument callback on a stored view. For classId 0, the argument is ViewportMetrics and the
 * view, cast to BadgeView, goes to BadgeViewWide.alignTrailing. For any other id, the argument is
 * unboxed from a Float and the view, cast to LateralSwitcherCard, goes to
 * LateralSwitcherCard.tintUnderlineSecondary.
 */
package com.calbeza.mainmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class ViewFloatHandler implements Function1 {
    public final int classId;
    public final ComponentView view;

    public ViewFloatHandler(ComponentView view, int classId) {
        this.classId = classId;
        this.view = view;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.classId) {
            case 0:
                return BadgeViewWide.alignTrailing((BadgeView) this.view, (ViewportMetrics) p0);
            default:
                {
                    // A null argument throws NullPointerException during unboxing.
                    float floatValue = (Float) p0;
                    return LateralSwitcherCard.tintUnderlineSecondary((LateralSwitcherCard) this.view, floatValue);
                }
        }
    }
}
