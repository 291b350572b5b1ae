package com.calbeza.mainmodule

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.back.BackDelegate
import com.calbeza.activitylimitmodule.ActivityLimitDelegate
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.RacingSelections
import com.calbeza.cardstack.renderToBitmap
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.tween
import com.calbeza.headermodule.LoggedInView
import logging.EntryType
import logging.LogLevel

/**
 * The card stack of a tab page (home, sports, in-play, racing, search, my bets). Each tab card's
 * injectable base calls [injectOnce] while it is constructed, to have the view component inject it.
 */
abstract class WebHistoryController(context: Context) : CardStack(context), BackDelegate, ActivityLimitDelegate {
    abstract fun injectOnce()

    // Members the tab cards use as their own (callers named on each).

    /** MainModule makes the shown tab the back delegate (BackDelegateRegistry.promoteDelegate(homeTab)). */
    override fun onBackPressed(): Boolean = handleBackPressed()

    /** ActivityLimitManager's delegates (HomeCard registers itself): a dismissal may bring a script for the page. */
    override fun activityLimitModuleDismissed(callback: String) {
        if (callback.isNotEmpty()) runScriptWithArgument(callback)
    }

    /** ActivityLimitManager: the alert scripts run in the tab's page (HomeCard overrides it). */
    override fun runScriptWithArgument(callback: String) {
        webView.evaluateJavaScript(callback)
    }

    /** HomeCard: the racing selections the page reports (selectionsUpdated), for the racing cards. */
    var racingSelections: RacingSelections? = null

    /** HomeCard: the page goes a step forward; the old page slides off to the left. */
    fun animateGoingForward() = slidePage(-1f)

    /** HomeCard: the page goes a step back; the old page slides off to the right. */
    fun animateGoingBackward() = slidePage(1f)

    private fun slidePage(direction: Float) {
        val snapshot = BitmapImageView.fromBitmap(renderToBitmap(), context)
        snapshot.includeInLayout = false
        addChild(snapshot)
        tween({ ratio -> snapshot.x = ratio * direction * width }, 0f, 1f, SLIDE_SECONDS).onComplete {
            snapshot.removeFromParent()
        }
    }

    /** HomeCard: the tab's page moved from [previousUrl] to [url]; the move goes into the navigation log. */
    fun handleUrlChange(url: String, previousUrl: String) {
        GlobalState.logger.log("Tab page changed", LogLevel.INFO,
            mapOf("Tab" to contentName, "Url" to url, "Previous url" to previousUrl), entryType = EntryType.NAVIGATION_ENTRY)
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

    /** The page asks for the members menu (launchNativeMembersMenu: InPlayCard, SportsCard, MyBetsTab2): the header on screen opens it. */
    fun showMembersMenu() {
        fun find(view: View): LoggedInView? = view as? LoggedInView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        find(rootView)?.openMembersMenu()
    }

    /** InPlayCard: back to the tab's first page, then [completion]. */
    open fun resetToFoundation(completion: () -> Unit) {
        resetToFoundation()
        completion()
    }
}
