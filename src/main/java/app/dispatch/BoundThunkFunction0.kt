/*
 * Packs many zero-argument callbacks into one class. invoke picks one of 17 bodies by kind and
 * casts target to the type that body needs. Some bodies call a static handler on the target, while
 * others read a property of it directly.
 */
package app.dispatch

import app.geolocation.GeolocationListener
import com.calbeza.footermodule.FooterView
import com.calbeza.headermodule.HeaderModule
import com.calbeza.headermodule.LoggedInHeaderView2
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.loginmodule.PasscodeSetupView
import com.calbeza.mainmodule.DialogueView
import com.calbeza.mainmodule.SiteSearchCard
import com.calbeza.membersmenumodule.AlertsSection
import com.calbeza.membersmenumodule.MembersMenuLinkView
import com.calbeza.membersmenumodule.OfferView2
import com.calbeza.racingnavbar.RacesNavBar
import com.calbeza.sitesearchmodule.SearchController
import com.calbeza.tabbarmodule.OffersTabBarItem

// Shared nullary callback bound to [target]; [kind] selects the body that runs.
class BoundThunkFunction0(val target: Any, val kind: Int) : () -> Any? {

    /**
     * Results vary by kind. Kinds 6 and 8 return the target's height, 14 returns the FloatRef
     * element, and 3 calls the listener and then returns Unit. Kinds above 15 or below 0 all go to
     * the OffersTabBarItem handler.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> LoginView.loadLoginData(target as LoginView)
        1 -> SpinnerView.addOverlayStatic(target as SpinnerView)
        2 -> FooterView.FooterAccordion.toggleExpanded(target as FooterView.FooterAccordion)
        3 -> {
            (target as GeolocationListener).onGeolocationUpdate()
            Unit
        }
        4 -> HeaderModule.refreshLoginStateFromDelegate(target as HeaderModule)
        5 -> LoggedInHeaderView2.restoreHeaderAfterTransitionAction(target as LoggedInHeaderView2)
        6 -> (target as LateralSwitcher2).height
        7 -> PasscodeSetupView.finishResetLambda(target as PasscodeSetupView)
        8 -> (target as DialogueView).height
        9 -> SiteSearchCard.getSiteSearchHeaderView(target as SiteSearchCard)
        10 -> AlertsSection.onAlertsRefresh(target as AlertsSection)
        11 -> MembersMenuLinkView.onOpenAction(target as MembersMenuLinkView)
        12 -> OfferView2.onTitleLaidOut(target as OfferView2)
        13 -> RacesNavBar.updateSelection(target as RacesNavBar)
        // The element is read on every call, so a FloatRef changed after construction yields its
        // latest value. For example, if element goes from 0f to 12f, the callback returns 12f.
        14 -> (target as kotlin.jvm.internal.Ref.FloatRef).element
        15 -> SearchController.searchViewOf(target as SearchController)
        else -> OffersTabBarItem.onAttachedDelegate(target as OffersTabBarItem)
    }
}
