/*
 * Wraps one bound value and a case number as a Kotlin zero-argument function. Some cases return a
 * getter result or a static helper's result. Others call a method that returns nothing and then
 * return Unit.INSTANCE. The default case creates a fresh view.
 */
package app.dispatch;

import android.content.Context;

import com.calbeza.lateralswitcher.TimerIconRow;
import com.calbeza.lateralswitcher.LateralSwitcherItem3;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs one of several bound callbacks, chosen by {@code kind}. */
public final class IndexedSupplier0 implements Function0 {
    public final int kind;
    public final Object target;

    public IndexedSupplier0(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object o = target;
        switch (kind) {
            // The primitive from getY is boxed before it is returned.
            case 0: return ((LoginView) o).getY();
            // Cases 1 to 3 return Unit, because the methods they call return nothing.
            case 1: ((com.calbeza.formlib.FormField) o).onContainerPause(); return Unit.INSTANCE;
            case 2: ((com.calbeza.gen6.net.HttpConnectionHandler) o).closeConnectionWrapper(); return Unit.INSTANCE;
            case 3: ((com.calbeza.headermodule.HeaderView) o).requestChildUpdate(); return Unit.INSTANCE;
            case 4: return com.calbeza.headermodule.LoggedInHeaderView2.finishHeaderLayoutAction((com.calbeza.headermodule.LoggedInHeaderView2) o);
            // The bound value is a plain String here rather than a view.
            case 5: return com.calbeza.headermodule.regulatoryheader.RegulatoryTextLabel.openUrlAction((java.lang.String) o);
            case 6: return TimerIconRow.centerTeamsWrapperAt30Callback((TimerIconRow) o);
            case 7: return LateralSwitcherItem3.onCollapseAnimationEnd((LateralSwitcherItem3) o);
            case 8: return com.calbeza.mainmodule.CasinoWebsiteView.refreshSession((com.calbeza.mainmodule.CasinoWebsiteView) o);
            case 9: return com.calbeza.mainmodule.HomeCard.syncFoundationHeightAction((com.calbeza.mainmodule.HomeCard) o);
            // For kind 10 or any unlisted value, the target must be an Android Context. Each call
            // builds a new LayoutView, so repeated calls return distinct objects.
            default: return new com.calbeza.gen6.ui.LayoutView((Context) o);
        }
    }
}
