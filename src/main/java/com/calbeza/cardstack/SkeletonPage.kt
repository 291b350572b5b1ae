/*
 * Placeholder page drawn while web content loads. On first attach it takes the URL part after "#"
 * as the target, detaches from the web view's delegates and disables scrolling. It then stacks a
 * header, two header bars, bar views and dividers at fixed y offsets. Viewport observers keep its
 * width in step, and `onChildrenUpdate` sizes the loading bar and places the rows.
 * `requestLayoutIfNeeded` removes the observers.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import app.cardstack.LoadingWebView
import com.calbeza.lateralswitcher.Divider
import logfields.LogFieldFactory as LogFields
import logging.LogLevel
import app.theme.ThemePresets

class SkeletonPage(context: Context) : LoadingWebView(context) {

    private val header = FullWidthPanelView(context)
    private val topRow = HeaderBar(context)
    private val bottomRow = HeaderBar(context)

    override fun onFirstAttach() {
        val web = webview ?: return
        // Only the piece after the first "#" is used; for "a#b#c" the parts are [a, b, c] and the
        // target is "b". A URL with no "#" logs a warning and adds no children.
        val parts = web.currentURL.split("#")
        if (parts.size <= 1) {
            GlobalState.logger.log("Unable to show skeleton for URL", LogLevel.WARN,
                    LogFields.of("Current url", web.currentURL))
            return
        }

        web.removeDelegate(this)
        web.allowScrolling = false
        targetUrl = parts[1]

        UiState.registerObserver(this) { metrics -> onWidthChanged(metrics) }

        addChild(header)
        addChild(topRow)
        addChild(SkeletonBarView(context).apply { y = 127f })
        addChild(Divider(context).apply { y = 222f })
        addChild(bottomRow)

        listOf(347f, 442f).forEach { py ->
            addChild(SkeletonBarView(context).apply { y = py })
        }
        addChild(Divider(context).apply { y = 537f })

        // Unlike the first observer, this one also requests a child update, so the loading bar
        // width follows each viewport change.
        UiState.registerObserver(this) { widthMetrics ->
            width = widthMetrics.width
            requestChildUpdate()
        }

        renderLoadingBar(web)
    }

    private fun onWidthChanged(metrics: ViewportMetrics) {
        width = metrics.width
    }

    override fun onChildrenUpdate() {
        loadingBar?.width = width
        topRow.y = 97f
        bottomRow.y = 317f
    }

    override fun onDrawGraphics(frame: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawBorderedRectTopBottom(
            frame,
            ThemePresets.PresetCobalt0,
            ThemePresets.PresetWhite20Alt,
            1f
        )
    }

    /**
     * Unregistering before the base call stops further width updates once layout is requested.
     */
    override fun requestLayoutIfNeeded() {
        UiState.unregisterObserver(this)
        super.requestLayoutIfNeeded()
    }
}
