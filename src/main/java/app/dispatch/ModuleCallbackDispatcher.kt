/*
 * Lets one class serve as many different single-argument callbacks. Each instance pairs a receiver
 * with an index fixed at construction. invoke picks a branch from that index, casts the receiver
 * and the argument to the types that branch expects, and returns the target's result. Nothing is
 * checked at construction, so a mismatched receiver or argument only fails as a cast error when
 * invoke runs. Any index outside 0 to 28, including a negative one, takes the final ShareCardView
 * branch.
 */
package app.dispatch

import app.ui.animation.SlidingBarView
import app.cardstack.CardStackRefreshView
import timing.ResultData
import app.twilio.BetCallHandler
import app.twilio.TwilioBaseResponse
import com.calbeza.formlib.FormTextHandler
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.headermodule.regulatoryheader.RegulatoryHeaderView2
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.lateralswitcher.LateralSwitcherCell
import com.calbeza.lateralswitcher.LateralSwitcherPopup
import com.calbeza.lateralswitcher.ScoreHeaderView
import com.calbeza.lateralswitcher.soccerspecialevent.SpecialEventSwitcherView
import com.calbeza.loginmodule.LoginManager2
import com.calbeza.loginmodule.AuthFailedView
import com.calbeza.mainmodule.HomeCard
import com.calbeza.mainmodule.MainModule
import com.calbeza.mainmodule.tabs.mybets.MyBetsLoginView
import com.calbeza.membersmenumodule.AlertsPopupView
import com.calbeza.membersmenumodule.LanguageSelector
import com.calbeza.membersmenumodule.MembersMenuView
import com.calbeza.membersmenumodule.MembersMenuView3
import com.calbeza.openaccountmodule.AddressLookupField
import com.calbeza.openaccountmodule.OpenAccountContainer
import com.calbeza.openaccountmodule.OpenAccountScrollField
import com.calbeza.openaccountmodule.StemLabelView
import com.calbeza.openaccountmodule.InfoPopupView
import com.calbeza.racingnavbar.MeetingRaces
import com.calbeza.racingswitcher.SwitcherCard
import com.calbeza.sharemodule.ShareCardView
import jalvedor.JalvedorView
import kotlin.jvm.internal.Ref

// Routes single-argument callbacks to their receivers by index.
class ModuleCallbackDispatcher(private val receiver: Any?, private val index: Int) : (Any?) -> Any? {
    /**
     * The argument type depends on the index: Tap, Float, String, ViewportMetrics,
     * TwilioBaseResponse or ResultData. For example, index 1 with 0.5f calls
     * setProgressWidthFromRatio(0.5f) on a SlidingBarView. A boxed Double or Int passed where
     * Float is expected fails the cast instead of converting.
     */
    override fun invoke(arg0: Any?): Any? = when (index) {
        0 -> (receiver as HelpPopupView).onTapEvent(arg0 as Tap)
        1 -> (receiver as SlidingBarView).setProgressWidthFromRatio(arg0 as Float)
        // The receiver here is a String, not a view. Both strings go to a JalvedorView function,
        // and its result is returned to the caller.
        2 -> JalvedorView.matchesMessageStatic(receiver as String, arg0 as String)
        3 -> (receiver as CardStackRefreshView).setTopBarYCallback2(arg0 as Float)
        4 -> (receiver as BetCallHandler).notifyConnected(arg0 as TwilioBaseResponse)
        5 -> (receiver as FormTextHandler).applyText(arg0 as String)
        // The receiver is passed as the first parameter to AnimatedVisibility.applyFadeOut, not
        // called as the target of the method.
        6 -> AnimatedVisibility.applyFadeOut(receiver as AnimatedVisibility, arg0 as Float)
        7 -> (receiver as RegulatoryHeaderView2).handleHeightChange(arg0 as ViewportMetrics)
        8 -> (receiver as LateralSwitcherPopup).onTapHide(arg0 as Tap)
        9 -> (receiver as ScoreHeaderView).applyTopic(arg0 as String)
        10 -> (receiver as LateralSwitcherCell).fadeAwayCellOut(arg0 as Float)
        11 -> (receiver as LateralSwitcher2).applyItemAlpha(arg0 as Float)
        12 -> (receiver as SpecialEventSwitcherView).fadeImage(arg0 as Float)
        // Here the receiver is a Kotlin Ref.ObjectRef box rather than a view. It is handed
        // unchanged, along with the metrics, to LoginManager2.forwardScreenSizeThird.
        13 -> LoginManager2.forwardScreenSizeThird(receiver as Ref.ObjectRef<Any?>, arg0 as ViewportMetrics)
        14 -> (receiver as AuthFailedView).setY(arg0 as Float)
        15 -> (receiver as HomeCard).sendReturnAppInset(arg0 as ViewportMetrics)
        // This is the only branch in this class whose argument is a ResultData.
        16 -> (receiver as MainModule).handleConfigEvent(arg0 as ResultData)
        17 -> (receiver as MyBetsLoginView).resizeContentBinding(arg0 as ViewportMetrics)
        18 -> (receiver as AlertsPopupView).setClearAllAlpha(arg0 as Float)
        19 -> (receiver as LanguageSelector).refreshLanguageAction(arg0 as Tap)
        20 -> (receiver as MembersMenuView).onWidthChanged(arg0 as ViewportMetrics)
        21 -> (receiver as MembersMenuView3).onLayoutChanged(arg0 as ViewportMetrics)
        22 -> (receiver as AddressLookupField).onScrollHidden(arg0 as Float)
        23 -> (receiver as OpenAccountContainer).onAnimateContentOffset(arg0 as ViewportMetrics)
        24 -> (receiver as OpenAccountScrollField).onSizeChangedForward(arg0 as ViewportMetrics)
        25 -> (receiver as StemLabelView).onRestoreY(arg0 as Float)
        26 -> (receiver as InfoPopupView).onTapDismiss(arg0 as Tap)
        27 -> (receiver as MeetingRaces).setIndicatorX(arg0 as Float)
        // Index 28 is the last explicit branch, so an out-of-range index ends up in the fallback
        // without any error.
        28 -> (receiver as SwitcherCard).onStemCardTappedRef(arg0 as Tap)
        else -> (receiver as ShareCardView).fadeIconAlphaCallback(arg0 as Float)
    }
}
