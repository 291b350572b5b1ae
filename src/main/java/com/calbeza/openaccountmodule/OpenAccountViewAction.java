/*
 * Runs one of two actions on a LayoutView as a Kotlin Function0. Kind 0 passes the target as an
 * OpenAccountCheckItem to rotateSpinnerOnceBridge. Any other kind makes an OpenAccountPage update
 * its layout and then returns Unit.
 */
package com.calbeza.openaccountmodule;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OpenAccountViewAction implements Function0 {
    public final int kind;
    public final LayoutView target;

    @Override // kotlin.jvm.functions.Function0
            public final java.lang.Object invoke() {
        LayoutView layoutView = this.target;
        int kind = this.kind;
        if (kind == 0) {
            return OpenAccountCheckItem.rotateSpinnerOnceBridge((OpenAccountCheckItem) layoutView);
        }
        int contentPadding = OpenAccountPage.CONTENT_PADDING;
        ((OpenAccountPage) layoutView).updateLayout();
        return Unit.INSTANCE;
    }

    public OpenAccountViewAction(LayoutView layoutView, int kind) {
        this.kind = kind;
        this.target = layoutView;
    }
}
