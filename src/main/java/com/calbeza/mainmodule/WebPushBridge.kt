/*
 * Wires a BridgedWebView's private push subscribe, unsubscribe and send messages to their handler
 * bridges, and registers itself as the view's delegate. Its lifecycle callbacks take no action, so
 * its whole effect comes from construction.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.WebBridgeListener

class WebPushBridge(
    webView: BridgedWebView
) : WebBridgeListener {

    init {
        // Register the push message handlers and listen to the web view.
        webView.registerMessageHandler(WebViewSubscribeBridge(webView), JsMessageType.PrivatePushSubscribe)
        webView.registerMessageHandler(PrivatePushUnsubscribeBridge(), JsMessageType.PrivatePushUnsubscribe)
        webView.registerMessageHandler(PushMessageBridge(), JsMessageType.PrivatePushSend)

        webView.addDelegate(this)
    }

    override fun onWebPageReady() {

    }

    override fun onSuspendChanged(isSuspended: Boolean) {

    }

    override fun onPageReload() {

    }

    override fun onFinishLoad() {

    }

    override fun onWebViewClose() {

    }

    override fun onWebViewPause() {

    }
}
