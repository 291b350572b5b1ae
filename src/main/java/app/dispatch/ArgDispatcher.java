/*
 * Packages seventeen one-argument actions into one Function1 type. The constructor fixes a target
 * and a selector, and invoke casts both the target and its single argument to the types the
 * selected case expects before calling a static helper or a method on the target. Many cases take
 * a Float argument, which is unboxed with floatValue. Others take a String, a Tap, a
 * ViewportMetrics or a RadioOptionView. A mismatched target or argument type throws
 * ClassCastException, and a null argument throws NullPointerException in the Float cases.
 */
package app.dispatch;

import app.cardstack.CardStackRefreshView;
import com.calbeza.cardstack.RacingCardStackPage;
import com.calbeza.cardstack.RacingCardView;
import com.calbeza.gen6.ui.DarkwashView;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.headermodule.HeaderView2;
import com.calbeza.headermodule.LoggedInHeaderView2;
import com.calbeza.lateralswitcher.soccerspecialevent.SpecialEventSwitcherView;
import com.calbeza.loginmodule.LoginManager2;
import com.calbeza.mainmodule.DialogueView;
import com.calbeza.openaccountmodule.AddressLookupField;
import com.calbeza.openaccountmodule.OpenAccountRadioGroupField;
import com.calbeza.openaccountmodule.OpenAccountSectionView;
import com.calbeza.openaccountmodule.RadioOptionView;
import com.calbeza.quickdepositmodule.QuickDepositView2;
import com.calbeza.quickdepositmodule.QuickDepositView3;
import com.calbeza.quickdepositmodule.QuickDepositWebView;
import com.calbeza.racingswitcher.SwitcherPage2;
import com.calbeza.sitesearchmodule.SearchController;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** One-argument callback that runs the body chosen by {@code selector} against {@code target}. */
public final class ArgDispatcher implements Function1 {
    /**
     * Chooses the case. Values 0 to 15 are explicit, and every other value runs the default.
     */
    public final int selector;
    /**
     * Receiver for the chosen case. It must be of the type that case casts to, which differs from
     * case to case.
     */
    public final Object target;

    public ArgDispatcher(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public Object invoke(Object it) {
        switch (selector) {
            case 0:
                return SpinnerView.setRotationStatic((SpinnerView) target, ((Float) it).floatValue());
            case 1:
                return CardStackRefreshView.setTopBarYAction((CardStackRefreshView) target, ((Float) it).floatValue());
            case 2:
                return RacingCardStackPage.reloadSwitcherPage((RacingCardStackPage) target, (String) it);
            case 3:
                // Here the target must be a DarkwashView even though the helper belongs to
                // RacingCardView, and the argument must be a ViewportMetrics.
                return RacingCardView.getScrollYStatic((DarkwashView) target, (ViewportMetrics) it);
            case 4:
                return LoggedInHeaderView2.setMembersMenuYAction((LoggedInHeaderView2) target, ((Float) it).floatValue());
            case 5:
                return HeaderView2.onOffersTapped((HeaderView2) target, (Tap) it);
            case 6:
                return SpecialEventSwitcherView.fadeImageAlt((SpecialEventSwitcherView) target, ((Float) it).floatValue());
            case 7:
                return LoginManager2.forwardLoginFailure((LoginManager2) target, (String) it);
            // Sets the DialogueView height directly from the unboxed float, so an argument of
            // 240.0F gives a height of 240.0F. Unit is then returned instead of a helper result.
            case 8:
                ((DialogueView) target).setHeight(((Float) it).floatValue());
                return Unit.INSTANCE;
            case 9:
                return AddressLookupField.onScrollShown((AddressLookupField) target, ((Float) it).floatValue());
            case 10:
                return OpenAccountSectionView.handleSizeChanged((OpenAccountSectionView) target, (ViewportMetrics) it);
            case 11:
                return OpenAccountRadioGroupField.onRadioSelected((OpenAccountRadioGroupField) target, (RadioOptionView) it);
            case 12:
                return QuickDepositView2.setPanelHeightAndRefreshWrapper((QuickDepositView2) target, ((Float) it).floatValue());
            case 13:
                return QuickDepositView3.updateDepositFraction((QuickDepositView3) target, ((Float) it).floatValue());
            case 14:
                return QuickDepositWebView.onSizeChanged((QuickDepositWebView) target, (ViewportMetrics) it);
            case 15:
                return SwitcherPage2.applyContainerAlphaWrapper((SwitcherPage2) target, ((Float) it).floatValue());
            // Any selector outside 0 to 15, negatives included, casts the target to
            // SearchController and forwards the argument as a Tap.
            default:
                return SearchController.forwardCancelTapped((SearchController) target, (Tap) it);
        }
    }
}
