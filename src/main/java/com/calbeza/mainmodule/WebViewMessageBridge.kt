/*
 * Runs the callbacks queued on the web view under the posted message name, leaving an empty list
 * for that name.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.MessageHandler
import java.lang.ref.WeakReference

class WebViewMessageBridge(wv: BridgedWebView) : MessageHandler {

    private val webViewRef = WeakReference(wv)

    @Suppress("UNCHECKED_CAST")
    override fun postMessage(message: String) {
        // A message that arrives after the web view has been collected is ignored.
        val webView = webViewRef.get() ?: return
        val functionList = webView.sportsMethodsAvailable[message] as ArrayList<() -> Unit>?
        if (functionList == null || functionList.size == 0) {
            webView.sportsMethodsAvailable[message] = arrayListOf()
        }
        else {
            // The stored list is replaced before the callbacks run, so each queued callback runs
            // at most once per post.
            webView.sportsMethodsAvailable[message] = arrayListOf()
            functionList.forEach { it() }
        }
    }
}
