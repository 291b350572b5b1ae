/*
 * Connects one popup's WebView messages to WebPopupManager. Creating a handler subscribes it to
 * the WebView, and each incoming message is handled here first and then forwarded to the manager.
 * The manager passes it on to the active handler unless that is the sender. A launch message shows
 * the popup in fullscreen, a setup message is sent back to the page's setup callback, and a remove
 * message calls the remove callback and leaves fullscreen. All other listener callbacks do
 * nothing.
 */
package app.popup

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.ui.WebBridgeListener

/**
 * Per-popup WebView listener. Reacts to the media player's JalveDor messages by showing
 * the popup, answering the page or leaving fullscreen.
 */
class PopUpWebViewHandler(
    var webView: BridgedWebView,
    private val component: ComponentView
) : WebBridgeListener {

    init {
        // Subscribing in init means constructing a handler is enough for it to receive onMessage.
        webView.addDelegate(this)
    }

    companion object {
        private fun dispatchResizeEvent(handler: PopUpWebViewHandler) {
            // A synthetic resize event lets the page measure itself again after native code
            // changes the popup's bounds.
            handler.webView.evaluateJavaScript("window.dispatchEvent(new Event(\"resize\"));")
        }
    }

    override fun onMessage(type: JsMessageType, message: String) {
        handleEvent(type, message)
        // Runs after local handling; forwardEvent skips the sender, so the active handler does not
        // handle its own message twice.
        WebPopupManager.forwardEvent(type, message, this)
    }

    override fun onWebViewPause() {
    }

    override fun onWebPageReady() {
    }

    override fun onSuspendChanged(suspended: Boolean)  {
    }

    override fun onPageReload() {
    }

    override fun onWebViewClose() {
    }

    override fun onFinishLoad() {
    }

    /**
     * Queues a resize event for the page.
     */
    fun scheduleResize() {
        // The resize is sent later through GlobalState.validator instead of right away.
        GlobalState.validator.postCallback { dispatchResizeEvent(this) }
    }

    /**
     * Processes JS message events and dispatches appropriate native callbacks.
     */
    fun handleEvent(type: JsMessageType, message: String) {
        when (type) {
            JsMessageType.MediaPlayerCoreLibVideoBetLaunch -> {
                WebPopupManager.showPopUp(webView, component)
            }
            // The raw message is passed to the setup callback as a JavaScript template-literal
            // argument.
            JsMessageType.MediaPlayerCoreLibVideoJalvedorSetup ->
                webView.evaluateJavaScript(
                    NativeAppCallback.JalvedorWebview_StreamingJalvedorSetup.callbackName + "(`" + message + "`)"
                )
            JsMessageType.MediaPlayerCoreLibVideoJalvedorRemove ->{
                webView.evaluateJavaScript(
                    NativeCallbacks.nameOf(
                        NativeAppCallback.JalvedorWebview_StreamingJalvedorRemove
                    ) + "(``)"
                )
                // Leaves fullscreen and drops back-navigation handling; the WebView's context must
                // be an Activity for restoreFullscreen.
                WebPopupManager.resumeFromContext(webView.context)
            }
            else -> Unit
        }
    }
}
