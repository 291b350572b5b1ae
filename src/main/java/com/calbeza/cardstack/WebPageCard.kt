/*
 * Web-page placeholder card that draws a static skeleton while loading. On first attach it takes
 * the text after the first '#' of the web view's current URL as targetUrl. It then adds a
 * full-width panel, resizes itself on each viewport change and shows the loading bar. Without a
 * '#' it logs a warning and shows nothing. All instances share the companion's line endpoints,
 * which applySize and onDrawGraphics change in place.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import logfields.LogFieldFactory
import logging.LogLevel
import app.cardstack.LoadingWebView
import app.theme.ThemePresets

class WebPageCard (context: Context): LoadingWebView(context) {

    override fun requestLayoutIfNeeded() {
        // Drops the viewport observer registered under this card at first attach before the base
        // layout request.
        UiState.unregisterObserver(this)
        super.requestLayoutIfNeeded()
    }
    override fun onFirstAttach() {
        val webView = webview ?: return
        // "a#b" splits into ["a", "b"]; a URL without '#' gives one part and takes the warning
        // branch, and with several '#' only the second part is used.
        val urlParts = webView.currentURL.split("#")
        if (urlParts.size > 1) {
            webView.removeDelegate(this)
            webView.allowScrolling = false
            targetUrl = urlParts[1]
            addChild(FullWidthPanelView(context))
            UiState.registerObserver(this) {
                applySize(this, it)
            }
        } else {
            // Returning here also skips renderLoadingBar, so no loading bar appears.
            GlobalState.logger.log("Unable to show skeleton for URL", LogLevel.WARN, LogFieldFactory.of("Current url", webView.currentURL))
            return
        }
        renderLoadingBar(webView)
    }

    /**
     * For a width of 400, the horizontal lines run from x 0 to 400 and the short vertical lines
     * sit at x 306.
     */
    private fun applySize (card: WebPageCard, it: ViewportMetrics) {
        card.width = it.width
        bottomLeft.x = it.width
        topRight.x = it.width - 94f
        bottomRight.x = it.width - 94f
        card.requestChildUpdate()
    }
    override fun onChildrenUpdate() {
        // Keeps the loading bar as wide as the card after child updates.
        loadingBar?.width = width
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetCobalt0)
        run {
            // Five full-width horizontal lines, 75 apart, starting at y 217.
            listOf(217f, 292f, 367f, 442f, 517f).forEach { i ->
                topLeft.y = i.toFloat()
                bottomLeft.y = i.toFloat()
                graphics.drawStrokeLine(ThemePresets.PresetPewter1, 1f, topLeft, bottomLeft)
            }
        }
        run {
            // Six vertical segments, each 55 tall and 75 apart, at 94 from the right edge; the
            // first spans y 152 to 207.
            listOf(152f, 227f, 302f, 377f, 452f, 527f).forEach { i ->
                topRight.y = i.toFloat()
                bottomRight.y = i.toFloat() + 55f
                graphics.drawStrokeLine(ThemePresets.PresetPewter1, 1f, topRight, bottomRight)
            }
        }
    }

    companion object {
        /**
         * These are shared by every instance, so each draw uses the x values from whichever card
         * ran applySize last.
         */
        private val topLeft = Point2(0f, 0f)
        private val bottomLeft = Point2(0f, 0f)
        private val topRight = Point2(0f, 0f)
        private val bottomRight = Point2(0f, 0f)
    }
}
