/*
 * Single-argument function over a stored component view. Selector 0 forwards a Tap to a
 * RacingTabBarItem's current tap handler. Any other selector updates a SiteSearchUnavailableView's
 * dividers from ViewportMetrics.
 */
package com.calbeza.tabbarmodule;

import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.sitesearchmodule.SiteSearchUnavailableView;

import kotlin.jvm.functions.Function1;

public final class TabBarDispatch2 implements Function1 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ ComponentView target;

    public /* synthetic */ TabBarDispatch2(ComponentView componentView, int i10) {
        this.kind = i10;
        this.target = componentView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The handler's own return value is passed back to the caller.
                return ((RacingTabBarItem) this.target).getTapHandler().invoke((Tap) obj);
            // updateDividers has no result, so Unit is returned after it runs.
            default:
                ((SiteSearchUnavailableView) this.target).updateDividers((ViewportMetrics) obj);
                return kotlin.Unit.INSTANCE;
        }
    }
}
