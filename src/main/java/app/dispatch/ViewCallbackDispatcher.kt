/*
 * Maps an index fixed at construction to one of 27 single-argument callbacks. The receiver and
 * argument are cast to the types that index needs, and the target's result is returned. Arguments
 * arrive as ViewportMetrics, Float, Tap, ResultData or Int, depending on the branch. Branches 4
 * and 6 hand the receiver to a separate function as a parameter instead of calling a method on it.
 * Every index above 25, and any negative one, reaches OffersTabBarItem.handleTap.
 */
package app.dispatch

import timing.ResultData
import app.ui.animation.SlidingBarView
import com.calbeza.activitylimitmodule.RealityCheckTimer
import com.calbeza.cardstack.WebPageCard
import com.calbeza.gen6.net.invokePort
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.headermodule.HeaderModule
import com.calbeza.headermodule.regulatoryheader.RegulatoryHeaderView2
import com.calbeza.lateralswitcher.FixtureScoreRow
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.lateralswitcher.LateralSwitcherItem3
import com.calbeza.lateralswitcher.MatchAdvantageView
import com.calbeza.lateralswitcher.SwitcherItemView2
import com.calbeza.loginmodule.AuthFailedView
import com.calbeza.loginmodule.PasscodeEntryView
import com.calbeza.mainmodule.DialogueView
import com.calbeza.membersmenumodule.MembersMenuLinkView
import com.calbeza.membersmenumodule.MembersMenuView
import com.calbeza.openaccountmodule.FieldReferAFriendTerms
import com.calbeza.openaccountmodule.OpenAccountScrollField
import com.calbeza.openaccountmodule.StemLabelView
import com.calbeza.quickdepositmodule.QuickDepositView
import com.calbeza.quickdepositmodule.QuickDepositView3
import com.calbeza.racingnavbar.RacesNavBar
import com.calbeza.racingswitcher.NextRaceRow
import com.calbeza.racingswitcher.SwitcherPage2
import com.calbeza.tabbarmodule.OffersTabBarItem
import kotlin.jvm.internal.Ref

// Routes single-argument callbacks to their receivers by index.
class ViewCallbackDispatcher(private val receiver: Any?, private val index: Int) : (Any?) -> Any? {
    override fun invoke(arg0: Any?): Any? = when (index) {
        0 -> (receiver as HelpPopupView).onSizeUpdated(arg0 as ViewportMetrics)
        1 -> (receiver as SlidingBarView).setTopBarY(arg0 as Float)
        // This branch is the only one here that takes a ResultData, which is passed to the timer's
        // tick handler.
        2 -> (receiver as RealityCheckTimer).onTimerTick(arg0 as ResultData)
        3 -> (receiver as WebPageCard).setBaselineFromHeight(arg0 as ViewportMetrics)
        // The receiver must be a function taking an Int, and it is passed with the argument to
        // invokePort. The argument must be a boxed Int, so a Long or Float fails the cast rather
        // than converting.
        4 -> invokePort(receiver as (Int) -> Unit, arg0 as Int)
        5 -> (receiver as HeaderModule).onHeightChanged(arg0 as ViewportMetrics)
        // The receiver is a Kotlin Ref.FloatRef box. It is passed unchanged, with the metrics, to
        // RegulatoryHeaderView2.handleHeightCapture.
        6 -> RegulatoryHeaderView2.handleHeightCapture(receiver as Ref.FloatRef, arg0 as ViewportMetrics)
        7 -> (receiver as SwitcherItemView2).applySlideX(arg0 as Float)
        8 -> (receiver as FixtureScoreRow).applyAwayIndicatorAlpha(arg0 as Float)
        9 -> (receiver as LateralSwitcher2).onMenuTapped(arg0 as ViewportMetrics)
        10 -> (receiver as MatchAdvantageView).handleTap(arg0 as Tap)
        11 -> (receiver as LateralSwitcherItem3).setLabelXHidden(arg0 as Float)
        12 -> (receiver as AuthFailedView).onTap(arg0 as Tap)
        13 -> (receiver as PasscodeEntryView).setDotsOffsetFromShake(arg0 as Float)
        14 -> (receiver as DialogueView).setHeight(arg0 as Float)
        // The cast is to SimpleView itself, so any receiver whose runtime type is a SimpleView can
        // be given an alpha through this branch.
        15 -> (receiver as SimpleView).setAlpha(arg0 as Float)
        16 -> (receiver as MembersMenuLinkView).onTapAction(arg0 as Tap)
        17 -> (receiver as MembersMenuView).onQuickDepositLayout(arg0 as ViewportMetrics)
        18 -> (receiver as OpenAccountScrollField).onSizeChangedAnimate(arg0 as ViewportMetrics)
        19 -> (receiver as FieldReferAFriendTerms).onTermsViewReady(arg0 as Tap)
        20 -> (receiver as StemLabelView).onTap(arg0 as Tap)
        21 -> (receiver as QuickDepositView3).setBackgroundAlpha(arg0 as Float)
        22 -> (receiver as QuickDepositView).setDepositPanelOffset(arg0 as Float)
        23 -> (receiver as RacesNavBar).setIndicatorXAction(arg0 as Float)
        24 -> (receiver as NextRaceRow).handleTap(arg0 as Tap)
        // Index 25 is the last explicit branch, so an unknown index reaches the OffersTabBarItem
        // fallback without any error.
        25 -> (receiver as SwitcherPage2).applyContentOffsetWrapper(arg0 as Float)
        else -> (receiver as OffersTabBarItem).handleTap(arg0 as Tap)
    }
}
