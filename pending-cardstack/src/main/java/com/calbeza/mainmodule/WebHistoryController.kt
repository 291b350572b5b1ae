package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.activitylimitmodule.ActivityLimitDelegate
import com.calbeza.cardstack.CardStack
import com.calbeza.cardstack.RacingSelections
import com.calbeza.cardstack.renderToBitmap
import com.calbeza.gen6.reporting.AppEventLogger
import com.calbeza.gen6.ui.BitmapImageView
import com.calbeza.gen6.ui.tween

/**
 * The card stack of a tab page (home, sports, in-play, racing, search, my bets). Each tab card's
 * injectable base calls [injectOnce] while it is constructed, to have the view component inject it.
 */
abstract class WebHistoryController(context: Context) : CardStack(context), ActivityLimitDelegate {
    abstract fun injectOnce()

    // Members below are called by the tab cards (InPlayCard, SportsCard) as their own.

    /** The racing regions and classes the page last reported (SportsCard: RacingSelectionsUpdated). */
    var racingSelections: RacingSelections? = null

    /** The pictures of the page left behind while it slides (animateForward/animateBackward). */
    private val pageOverlays = mutableListOf<BitmapImageView>()

    /** The page went forward (AnimateGoingForward): its last look slides out to the left (InPlayCard, SportsCard). */
    fun animateForward() = slidePage(-1f)

    /** The page went back (AnimateGoingBackward, a reset): its last look slides out to the right (InPlayCard, SportsCard). */
    fun animateBackward() = slidePage(1f)

    private fun slidePage(direction: Float) {
        if (webView.superview == null || webView.width <= 0f) return
        val overlay = BitmapImageView.fromBitmap(webView.renderToBitmap(), context)
        overlay.includeInLayout = false
        overlay.width = webView.width
        overlay.height = webView.height
        overlay.y = webView.y
        pageOverlays.add(overlay)
        foundation.addChild(overlay)
        tween({ ratio ->
            overlay.x = ratio * direction * width
            overlay.alpha = 1f - ratio
        }, 0f, 1f, SLIDE_SECONDS).onComplete { removeOverlay(overlay) }
    }

    private fun removeOverlay(overlay: BitmapImageView) {
        pageOverlays.remove(overlay)
        overlay.removeFromParent()
    }

    /** Takes away the pictures of a page still sliding (InPlayCard, SportsCard before a reset). */
    fun resetOverlays() {
        pageOverlays.toList().forEach { removeOverlay(it) }
    }

    /** Back to the tab's first page at once (InPlayCard, SportsCard: ResetToFoundationURL); the tab loads the page. */
    open fun resetToFoundationNow() {
        clearAllCards()
    }

    /** Back to the tab's first page, then [completion] (InPlayCard). */
    open fun resetToFoundation(completion: () -> Unit) {
        resetToFoundation()
        completion()
    }

    /** The tab's page moved to [url] (InPlayCard, SportsCard): the page shown is logged as a screen view. */
    open fun handleUrlChange(url: String, previousUrl: String) {
        if (url != previousUrl) AppEventLogger.instance.logScreenView(url.substringAfter('#'))
    }

    /** The activity-limit alert went (ActivityLimitManager): the page runs [callback] when one is given. */
    override fun activityLimitModuleDismissed(callback: String) {
        if (callback.isNotEmpty()) webView.evaluateJavaScript(callback)
    }

    /** The activity-limit alert is due (ActivityLimitManager): the page shows it by running [callback]. */
    override fun runScriptWithArgument(callback: String) {
        webView.evaluateJavaScript(callback)
    }
}
