/*
 * Draws a loading skeleton for a web view's page. On first attach it reads the page's hash
 * fragment, takes over as the web view's delegate with scrolling off, and adds header, readout and
 * columns panels plus a loading bar sized to this view's width.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.cardstack.LoadingWebView
import logfields.LogFieldFactory
import logging.LogLevel
import app.theme.ThemePresets

// Skeleton placed over the web view while the A-Z page loads.
public class AtoZSkeletonView(context: Context) : LoadingWebView(context) {

    override fun onFirstAttach() {
        // With no web view yet, setup is retried later by posting a layout pass to the main queue.
        if (webview == null) {
            // No web view yet: retry on the next pass
            GlobalState.mainQueue.post { onLayoutPass() }
            return
        }

        val webViewWrapper = webview
        if (webViewWrapper != null) {
            val currentURL = webViewWrapper.currentURL
            // Uses targetUrl while the web view has no URL. 'page#/AZ/' splits into 'page' and
            // '/AZ/', and the second part becomes the new targetUrl. A URL without '#' is logged
            // and skipped.
            val urlParts = (if (currentURL.isEmpty()) targetUrl else currentURL).split("#")
            if (urlParts.size <= 1) {
                GlobalState.getLogger().log("Unable to show skeleton",
                    LogLevel.WARN,
                    LogFieldFactory.create("Url", webview?.currentURL ?: ""))
                return
            }

            webViewWrapper.addDelegate(this)
            webViewWrapper.allowScrolling = false
            targetUrl = urlParts[1]

            addChild(HeaderPanel(context))
            addChild(ReadoutPanel(context))
            addChild(ColumnsPanel(context))

            renderLoadingBar(webViewWrapper)
        }
    }

    override fun onLayoutChildren() {
        loadingBar?.width = width
    }

    override fun onDrawGraphics(currentRect: ScaledRect, shapeCanvas: ShapeCanvas) {
        RectApplier.applyRect(ThemePresets, shapeCanvas, currentRect)
    }
}
