/*
 * Callbacks a web bridge can send for page lifecycle, JS messages and data, URL changes,
 * suspension and close. Every method has a default body, so implementers override only what they
 * need, and shouldHandleUrl declines by default.
 */
package com.calbeza.gen6.ui

interface WebBridgeListener {
    fun shouldHandleUrl(url: String): Boolean = false
    fun onWebPageReady() {}
    fun onMessage(type: JsMessageType, message: String) {}
    fun onData(type: JsMessageType, data: ByteArray) {}
    fun onWebViewUrlChanged(url: String, previousUrl: String) {}
    fun onSuspendChanged(suspended: Boolean) {}
    fun onWebViewPause() {}
    fun onFinishLoad() {}
    fun onPageReload() {}
    fun onPageLoadStarted() {}
    fun onReloadComplete() {}
    fun onPageLoadError() {}
    fun onWebViewClose() {}
}
