/*
 * Shows the members page inside a web view popup sized to the viewport. On first attach the view
 * stays out of layout and the web view is resumed with this view as its bridge listener. Viewport
 * changes then resize both views, MembersWebMessageHandler is registered for Members messages, and
 * urlPath is loaded. On detach the web view is destroyed and the UiState observer is removed. The
 * message handler drives the delegate and removes this popup.
 */
package com.calbeza.activitylimitmodule

import GalmeRio.RemoteConfigFetchContinuation
import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import com.calbeza.gen6.ui.WebBridgeListener
import com.calbeza.mainmodule.SportsWebView

class MembersRealityCheckView(context: Context) : ComponentView(context), AnimatedVisibility, WebBridgeListener {


    /**
     * Internal so that MembersWebMessageHandler can run JavaScript in the page.
     */
    internal var webView = SportsWebView(context)

    /**
     * Computed at construction, so any new value must be set before the first attach, which is
     * where it gets loaded.
     */
    var urlPath: String = RemoteConfigFetchContinuation.replaceInUrl(GlobalState, "www", "members", false) + "redirectionapi/router?pageid=60&prdid=1&platformid=" + GlobalState.lazyHandlerTwo.platformId

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None

    override fun onFirstAttach() {
        includeInLayout = false

        webView.suspended = false
        webView.addDelegate(this)

        UiState.registerObserver(this) {
            applyLayoutSize(it)
        }

        addChild(webView)

        webView.registerMessageHandler(
            delegate = MembersWebMessageHandler(this),
            name = JsMessageType.Members
        )

        webView.loadUrl(urlPath)

    }

    /**
     * The web view is destroyed and the observer removed before the superclass handles the detach.
     */
    override fun onDetachedFromWindow() {
        webView.destroy()

        UiState.unregisterObserver(this)

        super.onDetachedFromWindow()
    }

    override fun onWebViewClose() {
    }

    override fun onFinishLoad() {}

    override fun onPageReload() {}

    override fun onReset() {}

    override fun onWebViewPause() {}

    override fun onWebPageReady() {}

    override fun onSuspendChanged(suspend: Boolean) {}

    override fun hide() {}

    override fun show() {}

    /**
     * Runs the interface's default handling, then always returns false.
     */
    override fun shouldHandleUrl(url: String): Boolean {
        super<WebBridgeListener>.shouldHandleUrl(url)
        return false
    }


    private fun applyLayoutSize(metrics: ViewportMetrics) {
        height = metrics.height
        width = metrics.width

        webView.height = height
        webView.width = width
    }

    /**
     * Set by the owner of this view; MembersWebMessageHandler calls it with the current login
     * state.
     */
    var membersRealityCheckDelegate: MembersRealityCheckDelegate? = null

}
