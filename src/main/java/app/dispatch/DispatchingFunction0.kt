/*
 * Wraps a target object and an integer kind into a no-argument Kotlin function. invoke uses the
 * kind to pick one static callback and passes it the target, cast to the type that callback
 * expects. Nothing checks the pairing of kind and target type when the object is built, so a
 * mismatch only shows up as a ClassCastException when invoke runs. Kinds 8 and 15 read a value
 * instead of calling anything. Kind 0 routes to HyperlinkTextView.runOnHyperlinkTapped, which
 * fires that view's onHyperlinkTapped.
 */
package app.dispatch

import com.appsflyer.internal.AFc1eSDK
import com.calbeza.gen6.ui.ObserverTraversal
import com.calbeza.headermodule.LoggedInHeaderView2
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.loginmodule.PasscodeSetupView
import com.calbeza.loginmodule.AuthFailedView
import com.calbeza.mainmodule.WebHistoryController
import com.calbeza.mainmodule.DialogueView
import com.calbeza.mainmodule.HomeCard
import com.calbeza.mainmodule.PublicPushBridge
import com.calbeza.mainmodule.SportsCard
import com.calbeza.openaccountmodule.AddressLookupField
import com.calbeza.openaccountmodule.OpenAccountUsernameField
import com.calbeza.racingnavbar.TopRacesNavBar
import com.calbeza.racingswitcher.SwitcherCard
import com.calbeza.sitesearchmodule.SiteSearchView
import observer.ObserverNode

/**
 * `Function0` that passes [target] to the static callback selected by [kind];
 * any unlisted [kind] takes the site-search callback.
 */
class DispatchingFunction0(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : Function0<Any?> {

    override fun invoke(): Any? = when (kind) {
        0 -> HyperlinkTextView.`runOnHyperlinkTapped`(target as HyperlinkTextView)
        1 -> AFc1eSDK.`a`(target as AFc1eSDK)
        // The result of traverse is dropped, and Unit.also makes this kind return Unit once the
        // traversal has run.
        2 -> Unit.also { ObserverTraversal.`traverse`(target as ObserverNode) }
        3 -> LoggedInHeaderView2.`readMembersMenuY`(target as LoggedInHeaderView2)
        4 -> LateralSwitcher2.`getScrollContentTop`(target as LateralSwitcher2)
        5 -> PasscodeSetupView.`createSetupRequestLambda`(target as PasscodeSetupView)
        6 -> AuthFailedView.`dismissStatic`(target as AuthFailedView)
        7 -> WebHistoryController.`runHistoryCallback`(target as WebHistoryController)
        8 -> (target as DialogueView).viewHeight
        9 -> HomeCard.`hideWebViewAction`(target as HomeCard)
        10 -> PublicPushBridge.`dispatchPending`(target as PublicPushBridge)
        11 -> SportsCard.`resetWebView`(target as SportsCard)
        12 -> AddressLookupField.`onKeyboardShowFinished`(target as AddressLookupField)
        13 -> OpenAccountUsernameField.`positionNibCallback`(target as OpenAccountUsernameField)
        14 -> TopRacesNavBar.`scrollOffsetOf`(target as TopRacesNavBar)
        // The ref's element is read on each invoke, so whatever was last written to the FloatRef
        // is what gets returned, even if it changed after this function was built.
        15 -> (target as kotlin.jvm.internal.Ref.FloatRef).element
        16 -> SwitcherCard.`openMenuAfterLayoutRef`(target as SwitcherCard)
        else -> SiteSearchView.`onScheduledUpdate`(target as SiteSearchView)
    }
}
