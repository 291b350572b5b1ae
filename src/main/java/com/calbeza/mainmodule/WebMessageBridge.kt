/*
 * Receives string messages from a web view, logs each one, and treats it as a key to observe in
 * PreferenceStore. Every change to that key is sent back to the page as a call to the
 * watched-property callback, with the key and value passed as quoted string literals.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.util.PreferenceStore
import java.lang.ref.WeakReference
import org.json.JSONObject
import logfields.LogFieldFactory
import logging.EntryType
import logging.LogLevel

internal class WebMessageBridge(webView: BridgedWebView) : MessageHandler {

    /**
     * Held weakly so the bridge does not keep the web view alive.
     */
    private val webViewRef = WeakReference(webView)


    override fun postMessage(message: String) {
        GlobalState.logger.log(
            message = "Web View is updating",
            level = LogLevel.INFO,
            metaData = LogFieldFactory.create("SportsUI message", message),
            entryType = EntryType.SESSION_ENTRY
        )
        // Forwards each watched property change to the web view's script callback
        PreferenceStore.observe(message, { key: String, value: String ->
            val source = "${NativeCallbacks.nameOf(NativeAppCallback.AppConsoleModuleWatchedPropertyChanged)}(${JSONObject.quote(key)}, ${JSONObject.quote(value)})"
            // Once the web view is gone, get() returns null and the change is dropped without
            // evaluating anything.
            webViewRef.get()
                ?.evaluateJavaScript(source)
        })
    }
}
