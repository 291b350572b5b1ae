package com.calbeza.mainmodule.tabs.mybets

import android.graphics.Bitmap
import android.graphics.Canvas
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.ShareType
import com.calbeza.sharemodule.BetShareManager
import com.calbeza.sharemodule.BetShareTheme
import com.calbeza.sharemodule.DomRect
import com.google.gson.reflect.TypeToken
import kotlin.math.roundToInt
import logging.LogLevel

/**
 * Captures the My Bets bet item from the [BridgedWebView] in tiles for sharing.
 *
 * The WebView is scrolled one viewport height at a time and each visible part of [pendingRect]
 * is captured with [BridgedWebView.captureBitmap]. Once the captured tiles cover the rect's
 * height they are composited into a single [Bitmap] and handed to [BetShareManager.shareBet],
 * and the WebView scroll position is restored.
 */
internal class MyBetsShareManager(
    private val myBetsView: MyBetsTab2,
    private val webView: BridgedWebView?
) {
    /**
     * A named TypeToken subclass keeps the generic List<BetShareTheme> type available to Gson at
     * runtime.
     */
    class BetShareThemeListType : TypeToken<List<BetShareTheme>>()

    /** The screen-coordinate rect of the bet item to capture, set before [requestTile] is called. */
    private var pendingRect: DomRect? = null

    private var tiles: MutableList<Bitmap> = mutableListOf()

    /**
     * Sum of captured tile heights with density divided out, compared against pendingRect's
     * height. A value of 0 marks the first tile.
     */
    private var renderedHeight: Number = 0

    /** The WebView scroll position captured before shooting begins, restored by [shareComposite]. */
    private var scrollOffset: Number = 0

    private var themes: List<BetShareTheme> = mutableListOf()

    /**
     * Composites the collected [tiles] into one tall [Bitmap] and hands it to
     * [BetShareManager.shareBet].  The WebView scroll offset is restored.
     */
    private fun shareComposite() {
        val rect = pendingRect ?: return
        val width = ComponentView.scaleValue(rect.width.toFloat()).toInt()
        val height = (rect.height.toFloat() * ComponentView.scale2).toInt()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        var tileYPos = 0f

        // Tiles are stacked in capture order, each placed where the previous one ended, e.g. tiles
        // 1000 and 400 high land at y 0 and 1000.
        tiles.forEach { tile ->
            canvas.drawBitmap(tile, 0f, tileYPos, null)
            tileYPos += tile.height
        }

        // Capture state is cleared before sharing, so the next loadThemes starts from no tiles.
        renderedHeight = 0
        pendingRect = null

        tiles = mutableListOf()

        // betType must hold at least two underscore-separated parts, or indexing [1] throws. For
        // "A_B", "MyBets_B" is logged as the type and "A" as the settled status.
        val codeSegments = themes[0].betType.split("_")

        ActionEvents.logAction(
            ShareType.BetShare,
            "{\"${ShareType.BetShareType.code}\": \"MyBets_${codeSegments[1]}\", \"${ShareType.BetShareSettledStatus.code}\": \"${codeSegments[0]}\"}"
        )

        // When sharing finishes, the page's MyBetsShareComplete callback is run with no arguments.
        BetShareManager.shareBet(bitmap, themes) {
            webView?.evaluateJavaScript(NativeCallbacks.nameOf(NativeAppCallback.MyBetsShareComplete) + "()")
        }

        // Restore the WebView scroll position.
        webView?.scroll(scrollOffset.toInt(), false)

    }

    /**
     * Computes the screen-coordinate rect for the next tile to capture.
     *
     * On the first call ([renderedHeight] == 0) the tile starts at the top of [pendingRect],
     * clipped to the currently visible viewport height. On subsequent calls the WebView is
     * scrolled by one tile-view-height and the new visible fragment is returned.
     *
     * @param isRetry When `true` the scroll step is skipped.
     */
    private fun computeTileRect(isRetry: Boolean = false): ScaledRect? {
        val web = webView ?: return null

        val rect = pendingRect ?: return null

        // First tile: starts at the rect's top and is clipped to the visible area below it, e.g.
        // web height 800, rect y 300 and rect height 1200 gives a 500-high tile.
        if (renderedHeight == 0) {
            val tileHeightPx = minOf(web.height - rect.y.toFloat(), rect.height.toFloat())
            val x = rect.x.toFloat()
            val y = rect.y.toFloat() + web.scrollOffset.y
            val width = rect.width.toFloat()
            return ScaledRect(x, y, width, tileHeightPx)
        }

        // Only scroll the WebView on the first attempt at each new tile.
        if (!isRetry) {
            // Scrolls down one viewport. Each term is scaled and rounded separately, e.g. offset
            // 500 and height 800 at scale 2 gives 1000 + 1600 = 2600.
            val newScrollY = (web.scrollOffset.y * ComponentView.scale2).roundToInt() +
                    (web.height * ComponentView.scale2).roundToInt()
            web.scroll(newScrollY, false)
        }

        // Remaining height, capped at one viewport, e.g. rect 1200 with 500 rendered and web
        // height 800 gives 700.
        val visibleHeightPx = minOf(rect.height.toInt() - renderedHeight.toInt(), web.height.toInt())
        val x = rect.x.toFloat()
        val y = web.scrollOffset.y.toFloat()
        val width = rect.width.toFloat()
        return ScaledRect(x, y, width, visibleHeightPx.toFloat())
    }

    /**
     * Captures the tile returned by [computeTileRect] with [BridgedWebView.captureBitmap] and
     * feeds it into [addTile], then requests the next tile or shares the composite.
     * A `null` bitmap stops the capture.
     *
     * @param isRetry Passed on to [computeTileRect].
     */
    private fun requestTile(isRetry: Boolean = false) {
        val tileRect = computeTileRect(isRetry)
        // A null tile stops here without sharing, resetting state or restoring the scroll
        // position.
        webView?.captureSnapshot(tileRect) { tile ->

            when (addTile(tile)) {
                // Later tiles pass isRetry false, so the WebView scrolls before every tile after
                // the first.
                ShareProgress.IN_PROGRESS -> requestTile(false)
                ShareProgress.COMPLETE -> shareComposite()
            }
        }
    }

    /**
     * Records the current WebView scroll position, then begins multi-tile screenshot capture
     * via [requestTile].
     *
     * The scroll offset is stored so that [shareComposite] can restore it via
     * [BridgedWebView.scrollToY] after sharing completes.
     */
    private fun captureScrollOffset() {
        val web = webView ?: return
        // Replaces the unscaled offset stored by loadThemes with a scaled one. shareComposite
        // passes this value to scrollToY.
        scrollOffset = web.scrollOffset.y * ComponentView.scale2

        requestTile()
    }

    /**
     * Adds [image] to [tiles] and accumulates the total rendered height.
     *
     * @param image The captured bitmap tile.
     * @return [ShareProgress.COMPLETE] when [renderedHeight] reaches the height of [pendingRect]
     *   (within 2); [ShareProgress.IN_PROGRESS] when more tiles are still needed.
     */
    private fun addTile(image: Bitmap): ShareProgress {
        // Tile pixels are divided by density to match pendingRect's units. toInt truncates each
        // tile's contribution.
        renderedHeight = renderedHeight.toInt() + ComponentView.divideByDensity(image.height.toFloat()).toInt()
        tiles.add(image)

        // Completes within 2 of the rect height, so truncation loss does not force an extra tile,
        // e.g. a rect of 1200 completes at 1198. With no pendingRect the threshold is -2, so any
        // tile completes.
        return if (renderedHeight.toInt() >= (pendingRect?.height ?: 0).toInt() - 2) {
            ShareProgress.COMPLETE
        } else {
            ShareProgress.IN_PROGRESS
        }
    }

    /**
     * Parses the JSON string into [BetShareTheme]s, registers [myBetsView] as the share
     * container, stores the themes, and begins tiled screenshot capture for the first one.
     */
    fun loadThemes(message: String) {
        // themes[0] is read below, so an empty list throws.
        val themes =
            JsonUtil.fromStringWithType<List<BetShareTheme>>(message, BetShareThemeListType().type)
        BetShareManager.container = myBetsView

        // If webView is null this stays 0, and captureScrollOffset returns without capturing.
        scrollOffset = webView?.scrollOffset?.y ?: 0

        this.themes = themes

        pendingRect = themes[0].betItemRect

        // Log bet item rectangles with negative coordinates
        if (themes[0].betItemRect.x.toFloat() < 0 || themes[0].betItemRect.y.toFloat() < 0) {
            GlobalState.logger.log(
                "Invalid bet item rectangle coordinates detected - negative values are not allowed",
                LogLevel.ERROR,
                mapOf(
                    "X" to themes[0].betItemRect.x.toString(),
                    "Y" to themes[0].betItemRect.y.toString()
                )
            )
        }

        // Capture the WebView scroll offset and kick off multi-tile screenshot capture.
        captureScrollOffset()
    }
}
