/*
 * Adapts one-argument callbacks to Kotlin's Function1 by pairing a receiver object with a case
 * number fixed at construction. When the callback fires, invoke casts the stored receiver and the
 * incoming argument to the types the chosen case expects. It unboxes Float arguments to float and
 * forwards both to a static method, returning whatever that method returns. Both fields are final,
 * so an instance always routes to the same call with the same receiver however often it is
 * invoked.
 */
package app.dispatch;

import app.deposit.DepositOption;
import app.lambdas.RaceButton;
import timing.ResultData;

import com.calbeza.activitylimitmodule.InactivityLimitController;
import com.calbeza.formlib.FormTextField;
import com.calbeza.gen6.ui.DarkwashView;
import com.calbeza.gen6.ui.PopupManager;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.lateralswitcher.BreadCrumbLabelView;
import com.calbeza.lateralswitcher.LateralSwitcher;
import com.calbeza.lateralswitcher.LateralSwitcherRow;
import com.calbeza.lateralswitcher.SwitcherItemView2;
import com.calbeza.mainmodule.CasinoWebsiteView;
import com.calbeza.mainmodule.MainContainerView;
import com.calbeza.openaccountmodule.AddressLookupField;
import com.calbeza.openaccountmodule.OpenAccountPage;
import com.calbeza.overviewstatsmodule.OverviewMarketStats;
import com.calbeza.quickdepositmodule.GooglePayDepositRow;
import com.calbeza.quickdepositmodule.QuickDepositView;
import com.calbeza.racingnavbar.MeetingRaces;
import com.calbeza.racingnavbar.TopRacesNavBar;
import com.calbeza.racingswitcher.SwitcherCard;
import com.calbeza.racingswitcher.UnderlinedHeadingView;
import com.calbeza.tabbarmodule.hint.HintBubble;

import kotlin.jvm.functions.Function1;

// Each id selects one call that passes the bound target and the given argument on.
public final class BoundArgDispatcher implements Function1 {
    /**
     * Case number fixed at construction. Values 0 to 19 map to the listed calls. Every other int,
     * negative ones included, falls through to the default HintBubble call, so 20 and 99 behave
     * the same.
     */
    public final int id;
    /**
     * Held as Object and cast only inside invoke. A receiver that does not match the id therefore
     * fails with ClassCastException on the first invoke, not in the constructor.
     */
    public final Object target;
    /**
     * Takes the receiver first and the case number second, and validates neither.
     */
    public BoundArgDispatcher(Object target, int id) { this.id = id; this.target = target; }
    /**
     * The expected argument type depends on id. It is ViewportMetrics for 0, 7, 9 and the default;
     * Tap for 1, 11 and 16; ResultData for 2; String for 3, 13 and 14; DepositOption for 15; and
     * Float for every other case.
     */
    @Override public final Object invoke(Object o) {
        switch (this.id) {
            case 0: return LoginSessionView.onViewportResized((LoginSessionView) target, (ViewportMetrics) o);
            case 1: return RaceButton.invokeOnItemSelected((RaceButton) target, (Tap) o);
            case 2: return InactivityLimitController.dispatchReport((InactivityLimitController) target, (ResultData) o);
            case 3: return FormTextField.onTextChanged((FormTextField) target, (String) o);
            // The receiver for id 4 must be a PopupManager rather than a DarkwashView. As in every
            // Float case, a null argument throws NullPointerException when unboxed, and a
            // non-Float argument throws ClassCastException.
            case 4: return DarkwashView.Animations.fadeOverlayOutAlt((PopupManager) target, ((Float) o).floatValue());
            case 5: return SwitcherItemView2.applyFadeAlphaStatic((SwitcherItemView2) target, ((Float) o).floatValue());
            case 6: return LateralSwitcher.fadeAwayBarIn((LateralSwitcher) target, ((Float) o).floatValue());
            case 7: return BreadCrumbLabelView.resizeLabel((BreadCrumbLabelView) target, (ViewportMetrics) o);
            case 8: return LateralSwitcherRow.setHomeBarAlphaReverse((LateralSwitcherRow) target, ((Float) o).floatValue());
            case 9: return CasinoWebsiteView.onViewportResized((CasinoWebsiteView) target, (ViewportMetrics) o);
            case 10: return MainContainerView.hideDuringAnimationCallback((MainContainerView) target, ((Float) o).floatValue());
            case 11: return AddressLookupField.onLookupTapped((AddressLookupField) target, (Tap) o);
            case 12: return OpenAccountPage.applySlideOffset((OpenAccountPage) target, ((Float) o).floatValue());
            case 13: return OverviewMarketStats.subscribeTopicCallback((OverviewMarketStats) target, (String) o);
            case 14: return GooglePayDepositRow.onAmountChanged((GooglePayDepositRow) target, (String) o);
            case 15: return QuickDepositView.onOptionSelected((QuickDepositView) target, (DepositOption) o);
            // The receiver is the nested MeetingRaces.Race type, so a MeetingRaces instance bound
            // with id 16 fails the cast.
            case 16: return MeetingRaces.Race.onRaceTapped((MeetingRaces.Race) target, (Tap) o);
            case 17: return TopRacesNavBar.setMarkerWidthFrom((TopRacesNavBar) target, ((Float) o).floatValue());
            case 18: return UnderlinedHeadingView.setUnderlineWidthAction((UnderlinedHeadingView) target, ((Float) o).floatValue());
            case 19: return SwitcherCard.setDefaultCardAlphaAltRef((SwitcherCard) target, ((Float) o).floatValue());
            // Reached for any id outside 0 to 19. For example, an id of 25 positions a HintBubble
            // with the ViewportMetrics argument.
            default: return HintBubble.positionAction((HintBubble) target, (ViewportMetrics) o);
        }
    }
}
