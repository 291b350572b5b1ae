package com.calbeza.mainmodule

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.calbeza.activitylimitmodule.ActivityLimitDelegate
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.SnapshotCardView
import com.calbeza.cardstack.renderToBitmap
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.tween
import com.calbeza.headermodule.LoggedInView
import kotlin.reflect.KClass

/**
 * The card stack of a tab page (home, sports, in-play, racing, search, my bets). Each tab card's
 * injectable base calls [injectOnce] while it is constructed, to have the view component inject it.
 */
abstract class WebHistoryController(context: Context) : CardStack(context), ActivityLimitDelegate, SportsConfigListener {
    abstract fun injectOnce()

    // Members the tab cards call as their own inherited members (MyBetsTab2 first; SiteSearchCard,
    // SportsCard, RacingPage and HomeCard call some of them too).

    /** The class of the cards this tab's pages open (MyBetsTab2.onFirstAttach sets it). */
    var cardType: KClass<*>? = null

    /** The tab hears the sports configuration from its first attach (MyBetsTab2, SiteSearchCard override). */
    override fun onFirstAttach() {
        super.onFirstAttach()
        GlobalState.sportsConfig.addDelegate(this)
    }

    override fun onFlashVarsParsed(flashVars: SportsConfig) {}

    /** An activity-limit alert went: the script it leaves for the page runs (MyBetsTab2 calls super). */
    override fun activityLimitModuleDismissed(callback: String) {
        if (callback.isNotEmpty()) webView.evaluateJavaScript(callback)
    }

    /** An activity-limit alert is to show in the tab's page (SportsCard calls super). */
    override fun runScriptWithArgument(callback: String) {
        webView.evaluateJavaScript(callback)
    }

    /**
     * The page says it goes forward (animateGoingForward) or back (animateGoingBackward): the page
     * as it was slides out over the new one, to the left going forward, to the right going back.
     */
    fun animateGoingForward() = slidePageOut(-1f)

    fun animateGoingBackward() = slidePageOut(1f)

    private fun slidePageOut(direction: Float) {
        if (width <= 0f || height <= 0f) return
        val snapshot = SnapshotCardView(context)
        snapshot.snapshot = BitmapImageView.fromBitmap(foundation.renderToBitmap(), context)
        snapshot.includeInLayout = false
        snapshot.width = width
        snapshot.height = height
        addChild(snapshot)
        tween({ snapshot.x = direction * width * it }, 0f, 1f, SLIDE_SECONDS).onComplete {
            snapshot.removeFromParent()
        }
    }

    /** The page asks for the members menu (launchNativeMembersMenu): the header on screen opens it. */
    fun showMembersMenu() {
        fun find(view: View): LoggedInView? = view as? LoggedInView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        find(rootView)?.openMembersMenu()
    }
}
