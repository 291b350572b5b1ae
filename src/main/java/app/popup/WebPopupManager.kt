package app.popup

import app.back.BackDelegate
import app.back.BackDelegateRegistry
import jalvedor.JalvedorView
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.WebBridgeListener
import android.content.Context

/**
 * Singleton that keeps the popup WebView handlers and switches the JalveDor popup
 * in and out of fullscreen.
 */
class WebPopupManager : WebBridgeListener, BackDelegate {

    private val popUpManager = FullscreenChromeClient()
    private val handlers = ArrayList<PopUpWebViewHandler>()
    private var activeHandler: PopUpWebViewHandler? = null
    private var jalveDorModule: JalvedorView? = null

    override fun onWebViewPause() {}

    override fun onWebPageReady() {}

    override fun onSuspendChanged(suspended: Boolean) {}

    override fun onPageReload() {}

    override fun onWebViewClose() {}

    override fun onFinishLoad() {}

    override fun onBackPressed(): Boolean {
        return true
    }

    companion object {
        private val instance = WebPopupManager()

        fun getInstance(): WebPopupManager = instance

        /**
         * Register a popup component. Wraps it with a handler; a data-bound component
         * becomes the active handler and, if it is one, the JalveDor module.
         */
        fun <T> registerComponent(webView: BridgedWebView, component: T, delegate: PopUpListener)
                where T : ComponentView, T : AnimatedVisibility {
            val handler = PopUpWebViewHandler(webView, component)
            if (component is com.calbeza.gen6.data.JalvedorView) {
                instance.activeHandler = handler
                instance.jalveDorModule = component as? JalvedorView
            }
            instance.handlers.add(handler)
            instance.popUpManager.addDelegate(delegate)
        }

        /**
         * Show a popup in fullscreen together with the JalveDor, if one is registered,
         * and register for back navigation.
         */
        fun showPopUp(webView: BridgedWebView, popUpComponent: ComponentView) {
            val jalvedorComponent = instance.jalveDorModule
            if (jalvedorComponent != null) {
                instance.popUpManager.enterFullscreen(webView, popUpComponent, jalvedorComponent)
            }
            BackDelegateRegistry.promoteDelegate(instance)
        }

        /**
         * Forward a JsMessageType event to the active handler (if any), unless it is the sender,
         * which has handled it already.
         */
        fun forwardEvent(type: JsMessageType, message: String, sender: PopUpWebViewHandler) {
            instance.activeHandler?.takeIf { it !== sender }?.handleEvent(type, message)
        }

        /**
         * Leaves fullscreen and unregisters from back navigation.
         */
        fun resumeFromContext(context: Context) {
            instance.popUpManager.restoreFullscreen(context)
            BackDelegateRegistry.removeDelegate(instance)
        }

        /**
         * Trigger a resize of all registered popup handlers.
         */
        fun notifyHandlers() {
            instance.handlers.forEach { it.scheduleResize() }
        }
    }
}
