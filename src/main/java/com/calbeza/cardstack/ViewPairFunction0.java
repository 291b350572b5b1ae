/*
 * Binds two views and, when invoked, either shows a gradient on a racing page or attaches an
 * open-account form to its page, depending on the index.
 */
package com.calbeza.cardstack;

import com.calbeza.gen6.ui.BaseView;
import com.calbeza.gen6.ui.LayoutView;
import com.calbeza.openaccountmodule.OpenAccountFormView;
import com.calbeza.openaccountmodule.OpenAccountPage;

import com.calbeza.mainmodule.GradientView;
import kotlin.jvm.functions.Function0;

public final class ViewPairFunction0 implements Function0 {
    public final int index;
    public final BaseView view;
    public final LayoutView other;

    /**
     * For index 0, view must be a RacingCardStackPage and other a GradientView. For any other
     * index, view must be an OpenAccountPage and other an OpenAccountFormView, or invoke throws
     * ClassCastException.
     */
    public ViewPairFunction0(BaseView baseView, LayoutView layoutView, int i) {
        this.index = i;
        this.view = baseView;
        this.other = layoutView;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return RacingCardStackPage.showGradient((RacingCardStackPage) this.view, (GradientView) this.other);
            default:
                return OpenAccountFormView.attachToPage((OpenAccountPage) this.view, (OpenAccountFormView) this.other);
        }
    }
}
