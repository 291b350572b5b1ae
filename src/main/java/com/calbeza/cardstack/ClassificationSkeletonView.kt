/*
 * Draws a loading skeleton: a Cobalt0 fill crossed by one-unit lines in the classification colour,
 * 96 units apart. On first attach it marks itself transparent, removes itself as a delegate of its
 * web view, and takes that view's URL fragment as the loading target before rendering the loading
 * bar. A URL with no fragment is logged and the bar is skipped.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.cardstack.LoadingWebView
import logfields.LogFieldFactory
import logging.LogLevel
import app.theme.ThemePresets

/**
 * Loading skeleton that fills its area and draws horizontal lines
 * in the classification colour.
 */
class ClassificationSkeletonView(context: Context, classificationColour: Color2) : LoadingWebView(context) {

    /**
     * Reused on every draw so no points are allocated per line; gradientStart.x stays 0.
     */
    private val gradientEnd = Point2(0f, 0f)
    private val gradientStart = Point2(0f, 0f)

    var classificationColour: Color2 = classificationColour
        set(value) {
            field = value
            markGraphicsInvalidated()
        }

    override fun onFirstAttach() {
        markTransparent()
        webview?.let {
            it.removeDelegate(this)
            // Takes the text between the first and second '#', so "page#stem#x" gives "stem".
            val segs = it.currentURL.split("#")
            if (segs.size <= 1) {
                GlobalState.logger.log(
                    "Unable to show skeleton for URL",
                    LogLevel.WARN,
                    LogFieldFactory.of("Current url", it.currentURL)
                )
                return
            }

            targetUrl = segs[1]
            renderLoadingBar(it)
        }
    }

    override fun onChildrenUpdate() {
        // Keeps the loading bar as wide as this view after each child update.
        loadingBar?.width = width
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {

        graphics.fillRect(rect, ThemePresets.PresetCobalt0)

        // With a height of 300, lines fall at y = 1, 97, 193 and 289.
        var y = 1
        val increment = 8 * 12
        val height = height.toInt()

        while (y < height) {
            gradientStart.y = y.toFloat()
            gradientEnd.x = rect.width()
            gradientEnd.y = y.toFloat()
            graphics.drawStrokeLine(
                classificationColour,
                1f, gradientStart, gradientEnd
            )
            y += increment

        }
    }
}
