package com.calbeza.pushmessagemodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.mainmodule.SportsWebView
import GalmeRio.RemoteConfigFetchContinuation

/**
 * Full-screen popup hosting one escalated activity in a [SportsWebView].
 * Messages posted by the page with [JsMessageType.Members] are handled by
 * [EscalatedActivityBridge].
 */
class EscalatedActivityView(context: Context) : ComponentView(context), AnimatedVisibility {

    /**
     * Path appended to the base URL loaded in the web view.
     */
    internal var path: String =
        "/redirectionapi/router?pageid=61&prdid=1&platformid=" +
        GlobalState.getLazyHandlerTwo().getPlatformId()

    /**
     * Invoked when the page posts `IFRAME_COMPLETE`.
     */
    var completed: (() -> Unit)? = null

    private val webView = SportsWebView(context)

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None

    /**
     * This runs on every read of hideAnimator, not only once.
     */
    override val hideAnimator: Tween
        get() {
            // Stop observing size changes before hiding.
            UiState.unregisterObserver(this)
            return super.hideAnimator
        }

    /**
     * The popup's size follows the screen metrics through the observer. The web view is sized only
     * here, from the size current at attach.
     */
    override fun onFirstAttach() {
        webView.suspended = false
        webView.backgroundColor = ThemePresets.PresetBrown1
        webView.markTransparent()
        addChild(webView)

        val base = RemoteConfigFetchContinuation.replaceInUrl(GlobalState, "www", "members", false)
        webView.loadUrl(base + path)

        // Only messages of type Members are routed to the bridge.
        webView.registerMessageHandler(EscalatedActivityBridge(this), JsMessageType.Members)

        UiState.registerObserver(this) { metrics ->
            width = metrics.width
            height = metrics.height
        }

        webView.width = width
        webView.height = height
    }

    override fun show() {
    }

    override fun hide() {
    }

    override fun onReset() {
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The web view is released once this popup leaves the window.
        webView.destroy()
    }
}
