/*
 * Supplies a height on demand as a Kotlin Function0. Depending on kind, it reads the height from a
 * ClassificationItem or gets it through a SpinnerButton callback.
 */
package com.calbeza.membersmenumodule;

import com.calbeza.gen6.ui.ComponentView;

import kotlin.jvm.functions.Function0;

public final class MembersMenuHeightFunction implements Function0 {
    public final int kind;
    public final ComponentView target;

    @Override // kotlin.jvm.functions.Function0
            public final java.lang.Object invoke() {
        switch (this.kind) {
            case 0:
                int defaultSpacing = AlertsPopupView.DEFAULT_SPACING;
                // The height is read at call time, so each invoke reflects the item's state at
                // that moment.
                return ((ClassificationItem) this.target).getItemHeight();
            default:
                return SpinnerButton.heightCallback((SpinnerButton) this.target);
        }
    }

    public MembersMenuHeightFunction(ComponentView componentView, int kind) {
        this.kind = kind;
        this.target = componentView;
    }
}
