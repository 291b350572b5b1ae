/*
 * A Kotlin Function1 adapter that dispatches on lambdaId. Id 0 unboxes the argument as a Float and
 * forwards it, with the stored view as a ShareCardView, to ShareCardView.setIconAlphaCallback. Any
 * other id casts the argument to Tap and forwards it, with the view as a SearchBarView, to
 * SearchBarView.forwardSearchTapped. The stored view must match the branch that is taken, or the
 * cast throws ClassCastException.
 */
package com.calbeza.sharemodule;

import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.sitesearchmodule.SearchBarView;

import kotlin.jvm.functions.Function1;

public final class ShareFunction1 implements Function1 {
    public final int lambdaId;
    public final ComponentView view;

    public ShareFunction1(ComponentView componentView, int i) {
        this.lambdaId = i;
        this.view = componentView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.lambdaId) {
            case 0:
                float floatValue = ((Float) obj).floatValue();
                return ShareCardView.setIconAlphaCallback((ShareCardView) this.view, floatValue);
            default:
                Tap tap = (Tap) obj;
                return SearchBarView.forwardSearchTapped((SearchBarView) this.view, tap);
        }
    }
}
