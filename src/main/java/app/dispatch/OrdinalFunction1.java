/*
 * Packs twenty-two one-argument callbacks into one Kotlin Function1 type. The constructor stores a
 * target object and an integer selector. invoke casts the target and the argument to the types
 * that branch expects and forwards them, mostly to static helpers. Case 13 instead sets the
 * target's alpha itself and returns Unit. The pairing of selector and target is checked only by
 * the casts, so a mismatch surfaces as ClassCastException at invoke time. Selectors above 20 or
 * below 0 reach the QuickDepositView3 tap branch.
 */
package app.dispatch;

import com.calbeza.cardstack.RacingCardView;
import com.calbeza.cardstack.CardStackSection;
import com.calbeza.formlib.FormTextField;
import com.calbeza.gen6.ui.AnimatedVisibility;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.gen6.ui.ViewportMetrics;
import com.calbeza.lateralswitcher.FixtureScoreRow;
import com.calbeza.membersmenumodule.MembersMenuView;
import com.calbeza.openaccountmodule.InfoPopupView;
import com.calbeza.openaccountmodule.StemLabelView;
import com.calbeza.activitylimitmodule.RealityCheckTimer;
import com.calbeza.loginmodule.LoginManager2;
import com.calbeza.lateralswitcher.BettingBannerMenu;
import com.calbeza.lateralswitcher.SwitcherItemView2;
import com.calbeza.lateralswitcher.LateralSwitcherItem2;
import com.calbeza.headermodule.regulatoryheader.RegulatoryHeaderView2;
import com.calbeza.membersmenumodule.OfferChip;
import com.calbeza.openaccountmodule.OpenAccountScrollField;
import com.calbeza.openaccountmodule.AddressLookupField;
import com.calbeza.openaccountmodule.OpenAccountContainer;
import com.calbeza.membersmenumodule.AlertsPopupView;
import com.calbeza.membersmenumodule.EventAlertSubscriptionView;
import com.calbeza.quickdepositmodule.QuickDepositView3;

import app.cardstack.CardStackRefreshView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Runs one of several one-argument callbacks, chosen by {@link #selector}, against {@link #target}. */
public final class OrdinalFunction1 implements Function1 {

    public final int selector;

    public final Object target;

    public OrdinalFunction1(Object obj, int i) {
        this.selector = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Object bridgeAddHyperlinkViews;
        float fFloatValue;
        Object objNotifyAlertDismissedResult;
        Object objOnSwitcherStemSelected;
        Object objAnimated;
        // String arguments go to cases 2, 3, 5, 7, 8, 12, 15 and 16. Float goes to 1, 4, 6, 9, 11,
        // 13 and 18. ViewportMetrics goes to 0, 10, 17, 19 and 20. Tap goes to 14 and the default.
        switch (this.selector) {
            case 0:
                // Case 0 passes the viewport metrics, together with the target view, to a static
                // LoginErrorView helper.
                bridgeAddHyperlinkViews = LoginErrorView.bridgeAddHyperlinkViews((LoginErrorView) this.target, (ViewportMetrics) obj);
                return bridgeAddHyperlinkViews;
            case 1:
                // Unboxing happens before the helper runs, so a null argument throws
                // NullPointerException and a non-Float argument throws ClassCastException at this
                // line.
                fFloatValue = ((Float) obj).floatValue();
                objNotifyAlertDismissedResult = CardStackRefreshView.setTopBarYAction3((CardStackRefreshView) this.target, fFloatValue);
                return objNotifyAlertDismissedResult;
            case 2:
                // Case 2 passes the String argument and the timer target to a static helper whose
                // result becomes the return value.
                objNotifyAlertDismissedResult = RealityCheckTimer.notifyAlertDismissedResult((RealityCheckTimer) this.target, (String) obj);
                return objNotifyAlertDismissedResult;
            case 3:
                // Case 3 hands the String argument to the racing card's static handler and returns
                // the result as is.
                objOnSwitcherStemSelected = RacingCardView.onSwitcherStemSelected((RacingCardView) this.target, (String) obj);
                return objOnSwitcherStemSelected;
            case 4:
                fFloatValue = ((Float) obj).floatValue();
                objNotifyAlertDismissedResult = CardStackSection.applyAnimatedValue((CardStackSection) this.target, fFloatValue);
                return objNotifyAlertDismissedResult;
            case 5:
                objOnSwitcherStemSelected = FormTextField.onTextChanged((FormTextField) this.target, (String) obj);
                return objOnSwitcherStemSelected;
            case 6:
                // Case 6 goes through AnimatedVisibility.DefaultImpls, passing the target as the
                // interface instance plus the unboxed value.
                objAnimated = AnimatedVisibility.DefaultImpls.applyFadeIn((AnimatedVisibility) this.target, ((Float) obj).floatValue());
                return objAnimated;
            case 7:
                objOnSwitcherStemSelected = RegulatoryHeaderView2.handleTopicChange((RegulatoryHeaderView2) this.target, (String) obj);
                return objOnSwitcherStemSelected;
            case 8:
                objOnSwitcherStemSelected = BettingBannerMenu.openTopic((BettingBannerMenu) this.target, (String) obj);
                return objOnSwitcherStemSelected;
            case 9:
                objAnimated = SwitcherItemView2.applyFadeStatic((SwitcherItemView2) this.target, ((Float) obj).floatValue());
                return objAnimated;
            case 10:
                objOnSwitcherStemSelected = LateralSwitcherItem2.forwardWidthUpdate((LateralSwitcherItem2) this.target, (ViewportMetrics) obj);
                return objOnSwitcherStemSelected;
            case 11:
                objAnimated = FixtureScoreRow.applyHomeIndicatorAlpha((FixtureScoreRow) this.target, ((Float) obj).floatValue());
                return objAnimated;
            case 12:
                // Case 12 follows the same String pattern for a LoginManager2 target.
                objOnSwitcherStemSelected = LoginManager2.forwardDomainError((LoginManager2) this.target, (String) obj);
                return objOnSwitcherStemSelected;
            case 13:
                // Case 13 casts the target to EventAlertSubscriptionView, sets its alpha from the
                // unboxed Float and returns Unit instead of a helper result.
                float fFloatValue2 = ((Float) obj).floatValue();
                int i = AlertsPopupView.DEFAULT_SPACING;
                ((EventAlertSubscriptionView) this.target).setAlpha(fFloatValue2);
                return Unit.INSTANCE;
            case 14:
                objOnSwitcherStemSelected = OfferChip.dispatchTap((OfferChip) this.target, (Tap) obj);
                return objOnSwitcherStemSelected;
            case 15:
                objOnSwitcherStemSelected = MembersMenuView.onTopicChanged((MembersMenuView) this.target, (String) obj);
                return objOnSwitcherStemSelected;
            case 16:
                objOnSwitcherStemSelected = AddressLookupField.onGeolocationFailed((AddressLookupField) this.target, (String) obj);
                return objOnSwitcherStemSelected;
            case 17:
                objNotifyAlertDismissedResult = OpenAccountContainer.onSizeChanged((OpenAccountContainer) this.target, (ViewportMetrics) obj);
                return objNotifyAlertDismissedResult;
            case 18:
                // Case 18 unboxes inside the call, with the same null and type rules as the other
                // Float cases.
                objNotifyAlertDismissedResult = OpenAccountScrollField.onContentOffsetForward((OpenAccountScrollField) this.target, ((Float) obj).floatValue());
                return objNotifyAlertDismissedResult;
            case 19:
                objNotifyAlertDismissedResult = StemLabelView.onSizeChanged((StemLabelView) this.target, (ViewportMetrics) obj);
                return objNotifyAlertDismissedResult;
            case 20:
                objNotifyAlertDismissedResult = InfoPopupView.onSizeChanged((InfoPopupView) this.target, (ViewportMetrics) obj);
                return objNotifyAlertDismissedResult;
            default:
                // A selector of 21 or more has no case of its own and runs this branch, so a new
                // callback needs an explicit case before its selector is handed out.
                objOnSwitcherStemSelected = QuickDepositView3.handleTap((QuickDepositView3) this.target, (Tap) obj);
                return objOnSwitcherStemSelected;
        }
    }
}
