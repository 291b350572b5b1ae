/*
 * Turns a target and an integer kind into a one-argument Kotlin function. invoke casts both to the
 * types of the static callback chosen by kind. Most kinds pass a Float to an onAnimationValue
 * callback or a Tap to an onTapped callback; the others pass ViewportMetrics, a SelectionItem or a
 * String. Any kind not listed falls to a default that treats the target as a collection and
 * renders the argument as text. The casts run only at invoke time, so a mismatched target or
 * argument throws a ClassCastException there.
 */
package app.dispatch

import com.calbeza.atozmenumodule.AtoZMenuPanel
import com.calbeza.atozmenumodule.AtoZMenuView
import com.calbeza.footermodule.FooterView
import com.calbeza.gen6.data.RuleRegistry
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.headermodule.HeaderView2
import com.calbeza.headermodule.LoggedInHeaderView2
import com.calbeza.headermodule.regulatoryheader.RegulatoryTextLabel
import com.calbeza.lateralswitcher.LateralSwitcher2
import com.calbeza.lateralswitcher.LateralSwitcherButton
import com.calbeza.lateralswitcher.LateralSwitcherCell
import com.calbeza.lateralswitcher.LateralSwitcherLabel
import com.calbeza.loginmodule.LoginManager2
import com.calbeza.mainmodule.tabs.TabHeaderView
import com.calbeza.openaccountmodule.OpenAccountTextField3
import com.calbeza.openaccountmodule.OpenAccountUsernameField
import com.calbeza.pushnotificationslib.AlertsAPI
import com.calbeza.racingnavbar.MeetingRaces
import com.calbeza.racingnavbar.RacesNavBar
import com.calbeza.racingnavbar.TopRacesNavBar
import com.calbeza.racingswitcher.UnderlinedHeadingView
import com.calbeza.sitesearchmodule.SearchBarView
import com.calbeza.tabbarmodule.MyBetsTabBarItem
import fade.FadingView
import panels.AnimatedPanel
import selection.SelectionItem
import selection.SelectionView
import slide.SlidingView

/**
 * `Function1` that passes [target] and its argument to the static callback
 * selected by [kind]; any unlisted [kind] renders an element of the
 * collection [target] as text.
 */
class ValueFunction1(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * The default branch casts the target to AbstractCollection, so it fails for any other type.
     * If the argument is that same collection (by identity, not equality), it returns the fixed
     * text "(this Collection)" instead of calling toString on it, which would print the collection
     * inside itself. A null argument renders as "null".
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> SpinnerView.`onAnimationValue`(
            target as SpinnerView,
            p1 as Float,
        )
        1 -> AnimatedPanel.`onAnimationValue`(
            target as AnimatedPanel,
            p1 as Float,
        )
        // The SelectionItem cast happens before the call, so a null selection fails here rather
        // than inside onItemSelected.
        2 -> SelectionView.`onItemSelected`(
            target as SelectionView,
            p1 as SelectionItem,
        )
        3 -> FadingView.`onAnimationValue`(
            target as FadingView,
            p1 as Float,
        )
        4 -> SlidingView.`onAnimationValue`(
            target as SlidingView,
            p1 as Float,
        )
        5 -> AtoZMenuView.`onAnimationValue`(
            target as AtoZMenuView,
            p1 as Float,
        )
        6 -> AtoZMenuPanel.`onAnimationValue`(
            target as AtoZMenuPanel,
            p1 as Float,
        )
        // Kinds 7, 11, 13, 24, 26 and 27 take a Tap. Here and at kind 24 the target is a type
        // nested in another view, not the outer view itself.
        7 -> FooterView.`FooterButton`.`onTapped`(
            target as FooterView.`FooterButton`,
            p1 as Tap,
        )
        // Kind 8 forwards the String unchanged; empty strings are not filtered here.
        8 -> RuleRegistry.`onTextReceived`(
            target as RuleRegistry,
            p1 as String,
        )
        9 -> LoggedInHeaderView2.`onAnimationValue`(
            target as LoggedInHeaderView2,
            p1 as Float,
        )
        10 -> HeaderView2.`onViewportChanged`(
            target as HeaderView2,
            p1 as ViewportMetrics,
        )
        11 -> RegulatoryTextLabel.`onTapped`(
            target as RegulatoryTextLabel,
            p1 as Tap,
        )
        12 -> LateralSwitcherCell.`onAnimationValue`(
            target as LateralSwitcherCell,
            p1 as Float,
        )
        13 -> LateralSwitcherButton.`onTapped`(
            target as LateralSwitcherButton,
            p1 as Tap,
        )
        14 -> LateralSwitcher2.`onAnimationValue`(
            target as LateralSwitcher2,
            p1 as Float,
        )
        15 -> LateralSwitcherLabel.`onAnimationValue`(
            target as LateralSwitcherLabel,
            p1 as Float,
        )
        // The target is cast to Ref.ObjectRef, not LoginManager2, so this kind must be built with an ObjectRef
        // instance.
        16 -> LoginManager2.`onViewportChanged`(
            target as kotlin.jvm.internal.Ref.ObjectRef<Any?>,
            p1 as ViewportMetrics,
        )
        17 -> TabHeaderView.`onViewportChanged`(
            target as TabHeaderView,
            p1 as ViewportMetrics,
        )
        18 -> OpenAccountTextField3.`onAnimationValue`(
            target as OpenAccountTextField3,
            p1 as Float,
        )
        19 -> OpenAccountUsernameField.`onAnimationValue`(
            target as OpenAccountUsernameField,
            p1 as Float,
        )
        // The target for kind 20 must be an HttpLoader. The callback is reached through AlertsAPI
        // but receives that loader and the passed String.
        20 -> AlertsAPI.`onResponse`(
            target as HttpLoader,
            p1 as String,
        )
        21 -> MeetingRaces.`onAnimationValue`(
            target as MeetingRaces,
            p1 as Float,
        )
        22 -> RacesNavBar.`onAnimationValue`(
            target as RacesNavBar,
            p1 as Float,
        )
        23 -> TopRacesNavBar.`onAnimationValue`(
            target as TopRacesNavBar,
            p1 as Float,
        )
        24 -> TopRacesNavBar.`NavItem`.`onTapped`(
            target as TopRacesNavBar.`NavItem`,
            p1 as Tap,
        )
        25 -> UnderlinedHeadingView.`onAnimationValue`(
            target as UnderlinedHeadingView,
            p1 as Float,
        )
        26 -> SearchBarView.`onTapped`(
            target as SearchBarView,
            p1 as Tap,
        )
        27 -> MyBetsTabBarItem.`onTapped`(
            target as MyBetsTabBarItem,
            p1 as Tap,
        )
        else -> if (p1 === target as kotlin.collections.AbstractCollection<*>) "(this Collection)" else p1.toString()
    }
}
