package app.popup

import com.calbeza.gen6.data.AppServices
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
        webView.addDelegate(this)
    }

    companion object {
        private fun dispatchResizeEvent(handler: PopUpWebViewHandler) {
            handler.webView.evaluateScript("window.dispatchEvent(new Event(\"resize\"));")
        }
    }

    override fun onMessage(type: JsMessageType, message: String) {
        handleEvent(type, message)
        WebPopupManager.forwardEvent(type, message)
    }

    override fun onPause2() {
    }

    override fun onPageReady2() {
    }

    override fun onSuspendChanged(suspended: Boolean)  {
    }

    override fun onPageReload() {
    }

    override fun onClose4() {
    }

    override fun onFinishLoad() {
    }

    /**
     * Queues a resize event for the page.
     */
    fun scheduleResize() {
        AppServices.validator.enqueue { dispatchResizeEvent(this) }
    }

    /**
     * Processes JS message events and dispatches appropriate native callbacks.
     */
    fun handleEvent(type: JsMessageType, message: String) {
        when (type) {
            JsMessageType.MediaPlayerCoreLibVideoBetLaunch -> {
                WebPopupManager.showPopUp(webView, component)
            }
            JsMessageType.MediaPlayerCoreLibVideoJalvedorSetup ->
                webView.evaluateScript(
                    NativeAppCallback.JalvedorWebview_StreamingJalvedorSetup.jsName + "(`" + message + "`)"
                )
            JsMessageType.MediaPlayerCoreLibVideoJalvedorRemove ->{
                webView.evaluateScript(
                    NativeCallbacks.functionName(
                        NativeAppCallback.JalvedorWebview_StreamingJalvedorRemove
                    ) + "(``)"
                )
                WebPopupManager.resumeFromContext(webView.context)
            }
            else -> Unit
        }
    }
}
