/*
 * A zero-argument Kotlin function over one LayoutView. Kind 0 clears a web card page's
 * prevent-replay action; any other kind notifies a stem detail view's superview. The target is
 * cast inside invoke, so its runtime type must match the kind.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.LayoutView;

import kotlin.jvm.functions.Function0;

public final class DualFunction0 implements Function0 {
    public final int kind;
    public final LayoutView target;

    /**
     * Takes the view first and the kind second, the reverse of the other dispatchers in this
     * package.
     */
    public DualFunction0(LayoutView target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                WebCardPage page = (WebCardPage) this.target;
                return WebCardPage.clearPreventReplayAction(page);
            }
            default: {
                StemDetailView view = (StemDetailView) this.target;
                return StemDetailView.notifySuperviewAction(view);
            }
        }
    }
}
