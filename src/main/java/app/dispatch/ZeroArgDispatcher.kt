/*
 * A callable object that holds one value and an integer selector and, on each no-argument call,
 * casts the value to the type that selector expects and runs the matching action, returning its
 * result as Any?. Casts happen only when invoked, so a wrong type fails with ClassCastException
 * then. Any unmatched selector, including negatives, treats the value as an array and returns an
 * iterator over it.
 */
package app.dispatch

import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.PendingAction
import com.calbeza.headermodule.LoggedInHeaderView2
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.lateralswitcher.LateralSwitcherPopup
import com.calbeza.mainmodule.HomeCard
import com.calbeza.mainmodule.SiteSearchCard
import com.calbeza.mainmodule.WebHistoryController
import com.calbeza.membersmenumodule.LanguageSelector
import com.calbeza.membersmenumodule.OffersStemView
import com.calbeza.openaccountmodule.OpenAccountCheckItem
import com.calbeza.openaccountmodule.OpenAccountContainer
import com.calbeza.sportsbook.MainActivity
import java.net.URI

/** Runs one of several zero-argument actions on [target], chosen by [kind]. */
class ZeroArgDispatcher(val target: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        // Builds and returns a new height tween for the spinner on every call.
        0 -> SpinnerView.createRotationTweenStatic(target as SpinnerView)
        // The stored value is run directly as a PendingAction; this branch yields Unit.
        1 -> CardStack.Companion.let { (target as PendingAction).invoke(); Unit }
        2 -> LoggedInHeaderView2.getMembersMenuNegativeHeightAction(target as LoggedInHeaderView2)
        3 -> LateralSwitcherPopup.onHideAnimated(target as LateralSwitcherPopup)
        4 -> LateralSwitcher2.getHeaderMinHeight(target as LateralSwitcher2)
        5 -> WebHistoryController.clearHistory(target as WebHistoryController)
        6 -> HomeCard.releaseDelegate(target as HomeCard)
        7 -> SiteSearchCard.resizeSearchHeaderCallback(target as SiteSearchCard)
        8 -> LanguageSelector.closePopupAction(target as LanguageSelector)
        9 -> OffersStemView.reloadOffersAction(target as OffersStemView)
        // The stored value is a plain no-argument function, run directly, yielding Unit.
        10 -> OpenAccountCheckItem.Companion.let { (target as () -> Unit).invoke(); Unit }
        11 -> OpenAccountContainer.onScrollHeightChanged(target as OpenAccountContainer)
        // Here the stored value must be a URI rather than a view.
        12 -> MainActivity.navigateToUri(target as URI)
        else -> (target as Array<kotlin.Any?>).iterator()
    }
}
