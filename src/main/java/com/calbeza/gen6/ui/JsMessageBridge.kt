/*
 * Routes messages posted by a web view's JavaScript to the handler registered under each message
 * name. Handlers are keyed by the name their JsMessageType returns. postMessage looks that name up
 * and hands the payload over on the main dispatcher through ValidationManager's postCallback.
 */
package com.calbeza.gen6.ui

import android.webkit.JavascriptInterface
import com.calbeza.gen6.validation.ValidationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * A bridge controller that can be used to route messages from a webview to one of several WebViewMessageBridge
 */
class JsMessageBridge {

    /**
     * A concurrent map is used because the JavascriptInterface methods run on the web view's
     * bridge thread, not the main thread.
     */
    private val handlers = ConcurrentHashMap<String, WebViewMessageBridge>()

    fun registerHandler(method: JsMessageType, handler: WebViewMessageBridge) {
        handlers[method.getMessageName()] = handler
    }

    fun unregisterHandler(method: JsMessageType) {
        handlers.remove(method.getMessageName())
    }

    @JavascriptInterface
    fun methodSupported(method: String): Boolean = handlers.containsKey(method)

    @JavascriptInterface
    fun postMessage(method: String, message: String) {
        val handler = handlers[method]
        val jsMessageType = JsMessageType.lookup(method)
        // A message is dropped silently when no handler is registered or when JsMessageType.lookup
        // does not recognise the name.
        if (handler != null && jsMessageType != null) {
            CoroutineScope(Dispatchers.Main).launch {
                ValidationManager.instance.postCallback {
                    handler.postMessage(message)
                }
            }
        }
    }

}
