/*
 * A loading placeholder that, once attached, loads the part of the web view's URL after '#' and
 * stops the web view's scrolling. It also removes itself as the web view's delegate and adds two
 * skeleton panels and a loading bar.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import app.cardstack.LoadingWebView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import logfields.LogFieldFactory
import logging.LogLevel
import app.theme.ThemePresets

class SkeletonWebView(context: Context) :
    LoadingWebView(context) {


    override fun onFirstAttach() {
        // With no web view yet, it posts a callback that runs onLayoutPass and skips setup.
        if(webview == null) {
            GlobalState.validator.postCallback { completeLoad() }
            return
        }

        val webview = this.webview ?: return

        // An empty current URL falls back to targetUrl.
        val currentUrl = if (webview.currentURL.isEmpty()) targetUrl else webview.currentURL
        val parts = currentUrl.split("#")



        // For "a#b" the parts are ["a","b"] and "b" becomes the target. For "a#b#c" only "b" is
        // used. A URL without '#' only logs a warning, and nothing is added.
        if (parts.size <= 1) {
            GlobalState.getLogger().log("Unable to show skeleton", LogLevel.WARN, LogFieldFactory.create("Url", this.webview?.currentURL ?: ""))
            return
        }

        webview.removeDelegate(this)
        webview.allowScrolling = false
        setTargetURL(parts[1])

        addChild(TitledPanel(context))
        addChild(FourColumnPanel(context))

        renderLoadingBar(webview)
    }

    override fun onChildrenUpdate() {
        // Stretches the loading bar to this view's width. The superclass update is not called
        // here.
        loadingBar?.width = width
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        RectApplier.applyRect(ThemePresets, graphics, rect)
    }

    private companion object {

        fun SkeletonWebView.completeLoad() {
            onLayoutPass()
        }
    }
}
