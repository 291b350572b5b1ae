package com.calbeza.gen6.ui

import android.webkit.JavascriptInterface
import com.calbeza.gen6.data.GlobalState

open class DelegatingMessageBridge(
    key: JsMessageType,
    webview: BridgedWebView,
    private val delegate: MessageHandler
) : WebViewMessageBridge(key, webview) {

    /**
     * This skips the main-looper post: each message goes to delegate inside
     * GlobalState.validator.execute.
     */
    @JavascriptInterface
    override fun postMessage(message: String) {
        GlobalState.validator.execute {
            delegate.postMessage(message)
        }
    }
}
