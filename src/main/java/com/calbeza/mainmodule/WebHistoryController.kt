package com.calbeza.mainmodule

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import app.back.BackDelegate
import com.calbeza.activitylimitmodule.ActivityLimitDelegate
import com.calbeza.cardstack.Card
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.CardStackSection
import com.calbeza.cardstack.RacingSelections
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.ui.tween
import com.calbeza.headermodule.LoggedInView
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

/**
 * The card stack of a tab page (home, sports, in-play, racing, search, my bets). Each tab card's
 * injectable base calls [injectOnce] while it is constructed, to have the view component inject it.
 */
abstract class WebHistoryController(context: Context) : CardStack(context), BackDelegate, ActivityLimitDelegate,
    SportsConfigListener {
    abstract fun injectOnce()

    // Members the tab cards call as their own (callers named on each).

    init {
        GlobalState.sportsConfig.addDelegate(this)
    }

    /** MainModule makes the shown tab the back delegate (BackDelegateRegistry.promoteDelegate(homeTab)). */
    override fun onBackPressed(): Boolean = handleBackPressed()

    /** The sports configuration has arrived (HomeCard, SiteSearchCard update their headers then). */
    override fun onFlashVarsParsed(flashVars: SportsConfig) {}

    /** The activity limit popup has gone: the script it hands back runs in the tab's page. */
    override fun activityLimitModuleDismissed(callback: String) {
        if (callback.isNotEmpty()) runScriptWithArgument(callback)
    }

    /** ActivityLimitManager: the alert scripts run in the tab's page (HomeCard overrides it). */
    override fun runScriptWithArgument(callback: String) {
        webView.evaluateJavaScript(callback)
    }

    /** The class of the cards this tab's pages open (MyBetsTab2.onFirstAttach sets it). */
    var cardType: KClass<*>? = null

    /** The racing selections the tab's page last reported (selectionsUpdated), for the racing cards. */
    var racingSelections: RacingSelections? = null

    /** True while the tab goes back to its first page (RacingPage); clearPendingState ends it. */
    var isResettingToFoundation: Boolean = false

    fun clearPendingState() {
        isResettingToFoundation = false
    }

    /** The tab is now the shown one (SiteSearchCard focuses its search field). */
    open fun onShown() {}

    /** The tab is no longer shown. */
    open fun onHidden() {}

    /** Closes the tab's cards, sends its page back to the first page, then runs [completion]. */
    open fun resetToFoundation(completion: () -> Unit) {
        resetToFoundation()
        completion()
    }

    /**
     * The tab's page moved to another page: a move made in the page is recorded, not one made by back.
     * An address with "+OC;IT=<topic>;" opens a card of [cardType] on the page data before "+OC",
     * unless it also carries the "+CC;" that a closed card's page goes back with.
     */
    fun handleUrlChange(url: String, previousUrl: String) {
        if (!fromBackButton && !url.contains("+OC")) trackNavigation(NavigationDirection.CardInteraction, previousUrl)
        if (url.contains("+OC;") && !url.contains("+CC;")) pushCard(((cardType ?: CardStackSection::class).primaryConstructor!!.call(context) as Card).also {
            it.initPageData = url.substringAfter("#").substringBefore("+OC").replace("/", "#")
            it.topic = url.substringAfter("IT=").substringBefore(";")
        })
    }

    /** The page goes to a deeper page (AnimateGoingForward): the web view slides in from the right. */
    fun animateForward() = slideWebView(width / 4)

    /** The page goes back (AnimateGoingBackward): the web view slides in from the left. */
    fun animateBackward() = slideWebView(-width / 4)

    private fun slideWebView(from: Float) {
        tween({ webView.x = it }, from, 0f, 0.2f)
    }

    /** HomeCard.resetToFoundation: whatever covers the tab's page (its cards) goes at once. */
    fun dismissOverlays() {
        clearAllCards()
    }

    /** HomeCard: the tab is left; the top card pauses. */
    open fun onEnterBackground() {
        pause()
    }

    /** HomeCard: the tab is shown again; the page and the top card resume. */
    open fun onEnterForeground() {
        reactivate()
    }

    /** The page asks for the members menu: the header's logged-in view opens it. */
    fun showMembersMenu() {
        findLoggedInView(rootView)?.openMembersMenu()
    }

    private fun findLoggedInView(view: View): LoggedInView? = when (view) {
        is LoggedInView -> view
        is ViewGroup -> view.children.firstNotNullOfOrNull { findLoggedInView(it) }
        else -> null
    }

    /** The tab was chosen on the tab bar (overridden by CasinoWebsiteView). */
    open fun onTabSelected() {}

    /** The tab's bar item was tapped again while the tab shows (overridden by CasinoWebsiteView, HomeCard, SiteSearchCard). */
    open fun onTabBarTapped() {}
}
