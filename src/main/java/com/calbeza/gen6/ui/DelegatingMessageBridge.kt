package com.calbeza.gen6.ui

import android.webkit.JavascriptInterface
import com.calbeza.gen6.validation.ValidationManager

open class DelegatingMessageBridge(
    key: JsMessageType,
    webview: BridgedWebView,
    private val delegate: MessageHandler
) : WebViewMessageBridge(key, webview) {

    /**
     * This skips the main-looper post: each message goes to delegate inside
     * ValidationManager.postCallback.
     */
    @JavascriptInterface
    override fun postMessage(message: String) {
        ValidationManager.instance.postCallback {
            delegate.postMessage(message)
        }
    }
}
