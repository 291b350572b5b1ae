/*
 * Hosts a members web page in a child web view that matches the popup's size, which is the
 * viewport height minus the popup manager's alternate offset unless full height is requested. On
 * first attach it observes viewport changes, adds the web view, wires a UserNotificationBridge for
 * Members messages and loads the URL. hide() only sets a flag; the next detach then destroys the
 * web view and stops observing.
 */
package com.calbeza.mainmodule

import android.content.Context
import GalmeRio.RemoteConfigFetchContinuation
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics

class MembersWebPopup(
    context: Context,
    private val isFullHeight: Boolean = false
) : ComponentView(context), AnimatedVisibility {

    var delegate: ActionCallback? = null
    internal val webview = SportsWebView(context)

    /**
     * Built once at construction from GlobalState; assign a new value before first attach to load
     * a different page.
     */
    var url = RemoteConfigFetchContinuation.replaceInUrl(GlobalState, "www", "members", false) + "/redirectionapi/router?pageid=2&prdid=1&platformid=" + GlobalState.user.platformId

    private var isShowing = false


    override fun onFirstAttach() {
        UiState.registerObserver(this) { applySize(it) }
        includeInLayout = false
        webview.suspended = false

        addChild(webview)
        // delegate is read here, so it must be set before the first attach.
        webview.registerMessageHandler(UserNotificationBridge(this, delegate), JsMessageType.Members)
        webview.loadUrl(url)
    }

    /**
     * Keeps the web view exactly the popup's size whenever children update.
     */
    override fun onChildrenUpdate() {
        webview.width = width
        webview.height = height
    }

    private fun applySize(metrics: ViewportMetrics) {
        height = if (isFullHeight) {
            metrics.height.toFloat()
        } else {
            metrics.height.toFloat() - PopupManager.getAlternateOffsetValue()
        }

        width = metrics.width.toFloat()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (isShowing) {
            isShowing = false
            webview.destroy()

            UiState.unregisterObserver(this)
        }
    }

    override fun onReset() {

    }

    override val visibilityMode: PopupManager.PopupPosition = PopupManager.PopupPosition.None

    override fun show() {
        // no-op
    }

    override fun hide() {
        // The web view is released on the next detach
        isShowing = true
    }

    var popupAcceptedCallback: () -> Unit = {}
}
