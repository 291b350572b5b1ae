/*
 * Forwards JavaScript-interface messages to a BridgedWebView on the main thread, tagging each with
 * the bridge's key and passing both the string and its bytes.
 */
package com.calbeza.gen6.ui

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

open class WebViewMessageBridge(
    private val key: JsMessageType,
    private val webview: BridgedWebView
) : MessageHandler {

    /**
     * The handler is created lazily on the first message. Posting moves dispatch off the WebView's
     * background bridge thread onto the main looper.
     */
    private val handler by lazy { createMainHandler() }

    @JavascriptInterface
    override fun postMessage(message: String) {
        handler.post { sendToWebView(message) }
    }

    private fun sendToWebView(message: String) {
        // toByteArray() encodes the message as UTF-8.
        webview.dispatchMessage(key, message, message.toByteArray())
    }

    companion object {
        private fun createMainHandler(): Handler = Handler(Looper.getMainLooper())
    }
}
