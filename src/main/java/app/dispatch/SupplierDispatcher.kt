/*
 * Lets one class stand in for many no-argument callbacks. The index chosen at construction picks
 * which member of the receiver is called or read, and the value comes back as Any?. Indexes 3, 8,
 * 13 and 14 read a property instead of calling a method, so each invoke returns that property's
 * value at the moment of the call. Every index other than 0 to 17 takes the final branch, which
 * needs an Iterable receiver and returns a new iterator on each call.
 */
package app.dispatch

import app.lambdas.RacePanel
import jalvedor.JalvedorView
import com.calbeza.footermodule.FooterView2
import com.calbeza.headermodule.LoggedInHeaderView2
import com.calbeza.loginmodule.PasscodeSetupView
import com.calbeza.loginmodule.AuthFailedView
import com.calbeza.openaccountmodule.AddressLookupField
import com.calbeza.openaccountmodule.OpenAccountSectionView
import com.calbeza.openaccountmodule.StemLabelView
import com.calbeza.openaccountmodule.OpenAccountView2
import com.calbeza.racingnavbar.MeetingRaces
import com.calbeza.racingswitcher.SwitcherCard
import com.calbeza.sitesearchmodule.SearchController
import com.calbeza.sportsbook.MainActivity
import app.ui.toggle.ToggleSwitch
import app.cardstack.CardStackRefreshView
import kotlin.jvm.internal.Ref

// Routes no-argument callbacks to their receivers by index.
class SupplierDispatcher(private val receiver: Any?, private val index: Int) : () -> Any? {
    /**
     * Callers must cast the Any? result back themselves. Branches that call Unit-returning methods
     * yield Unit.
     */
    override fun invoke(): Any? = when (index) {
        0 -> (receiver as HelpPopupView).onPostLayout()
        1 -> (receiver as RacePanel).onLayoutWidth()
        2 -> (receiver as JalvedorView).runClearedCallbackStatic()
        // Reading topInset returns its current value, not a copy taken when the dispatcher was
        // built.
        3 -> (receiver as CardStackRefreshView).topInset
        4 -> (receiver as ToggleSwitch).clearBusy()
        5 -> (receiver as FooterView2).scrollToSavedOffset()
        6 -> (receiver as LoggedInHeaderView2).disableCallToActionAction()
        7 -> (receiver as PasscodeSetupView).clearMessageLambda()
        8 -> (receiver as AuthFailedView).y
        9 -> (receiver as AddressLookupField).onKeyboardHideFinished()
        10 -> (receiver as OpenAccountSectionView).syncScrollerHeight()
        11 -> (receiver as StemLabelView).onHideFinished()
        12 -> (receiver as OpenAccountView2).createLocationSettings()
        13 -> (receiver as MeetingRaces).indicatorX
        // The receiver must be a Ref.FloatRef, and its field a is returned unchanged.
        14 -> (receiver as Ref.FloatRef).element
        15 -> (receiver as SwitcherCard).startCollapseAnimationRef()
        16 -> (receiver as SearchController).searchBarOf()
        // Indexes past 17 fall through to the Iterable branch below, so each call returns an
        // iterator starting from the first element.
        17 -> (receiver as MainActivity).updateLayoutMetricsStatic()
        else -> (receiver as Iterable<*>).iterator()
    }
}
