/*
 * Wraps a bound receiver and a case number as a Kotlin zero-argument function. Most cases pass the
 * receiver to a static helper and return its result. The rest call an instance method that returns
 * nothing and then return Unit.INSTANCE, so invoke always produces an object. Both fields are
 * final, and nothing is cached between calls.
 */
package app.dispatch;

import com.calbeza.lateralswitcher.LateralSwitcher2;
import com.calbeza.lateralswitcher.LateralSwitcherItem2;
import com.calbeza.mainmodule.SiteSearchCard;
import com.calbeza.openaccountmodule.InfoPopupView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs one of several bound callbacks, chosen by {@code kind}. */
public final class IndexedObjectSupplier0 implements Function0 {
    /**
     * Values 0 to 19 select a listed case, and any other value runs the default branch.
     */
    public final int kind;
    public final Object target;

    public IndexedObjectSupplier0(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // Each branch casts this local to its own type. A target of the wrong type throws
        // ClassCastException only when invoke runs.
        Object o = target;
        switch (kind) {
            case 0: return LoginErrorView.bridgeNotifyDelegateClosed((LoginErrorView) o);
            case 1: return SpinnerView.getBackgroundWidth((SpinnerView) o);
            case 2: return app.ui.animation.SlidingBarView.getBottomBarY((app.ui.animation.SlidingBarView) o);
            case 3: return jalvedor.JalvedorView.onShowFinishedStatic((jalvedor.JalvedorView) o);
            case 4: return app.cardstack.CardStackRefreshView.getBottomBarYCallback((app.cardstack.CardStackRefreshView) o);
            case 5: return com.calbeza.footermodule.FooterView2.adjustSuperviewLayout((com.calbeza.footermodule.FooterView2) o);
            case 6: return com.calbeza.lateralswitcher.SwitcherItemView2.collapseStatic((com.calbeza.lateralswitcher.SwitcherItemView2) o);
            // requestChildUpdate gives no value back, so this case returns Unit to satisfy the
            // function contract.
            case 7: ((LateralSwitcherItem2) o).requestChildUpdate(); return Unit.INSTANCE;
            case 8: return LateralSwitcher2.getTargetOffset((LateralSwitcher2) o);
            case 9: return com.calbeza.loginmodule.PasscodeEntryView.buildShakeRightAnimation((com.calbeza.loginmodule.PasscodeEntryView) o);
            case 10: return com.calbeza.mainmodule.WebHistoryController.restoreHistory((com.calbeza.mainmodule.WebHistoryController) o);
            case 11: return SiteSearchCard.relayoutViewsCallback((SiteSearchCard) o);
            case 12: ((com.calbeza.membersmenumodule.EventAlertSubscriptionView) o).relayout(); return Unit.INSTANCE;
            // Here the receiver is itself a function. It is run, its own result is discarded, and
            // the caller always gets Unit back.
            case 13: ((Function0) o).invoke(); return Unit.INSTANCE;
            case 14: return InfoPopupView.handleSuperviewNotify((InfoPopupView) o);
            case 15: return com.calbeza.quickdepositmodule.QuickDepositView.updateDepositState((com.calbeza.quickdepositmodule.QuickDepositView) o);
            case 16: return com.calbeza.racingnavbar.MeetingRaces.getIndicatorWidthPublic((com.calbeza.racingnavbar.MeetingRaces) o);
            case 17: return com.calbeza.racingnavbar.RacesNavBar.readScrollOffsetAlt((com.calbeza.racingnavbar.RacesNavBar) o);
            case 18: return com.calbeza.racingnavbar.TopRacesNavBar.markerWidthValue((com.calbeza.racingnavbar.TopRacesNavBar) o);
            case 19: return com.calbeza.racingswitcher.UnderlinedHeadingView.paddedHeadingWidthCallback((com.calbeza.racingswitcher.UnderlinedHeadingView) o);
            // Kind 20 and every unlisted value end up here. The primitive from getY is autoboxed
            // before being returned.
            default: return ((com.calbeza.racingswitcher.SwitcherPage2) o).getY();
        }
    }
}
