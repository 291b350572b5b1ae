/*
 * Sends remote config values under the "sui_" prefix to a bridged web view as a JavaScript
 * callback call. It sends when the page posts any message and when the config key flow reports a
 * changed key with that prefix.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import config2.RemoteConfig
import java.lang.ref.WeakReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class FirebaseConfigHandler(
    webView: BridgedWebView,
    val remoteConfig: RemoteConfig
) : MessageHandler {

    private val webViewRef = WeakReference(webView)

    init {
        // Re-sends the config whenever a matching key changes
        val configKeys = remoteConfig.configKeys
        val collector = ConfigKeyCollector(WeakReference(this), "sui_")
        // The collector holds the handler only weakly, so this coroutine does not keep the handler
        // alive, and collection ends at the first emission after the handler is gone.
        CoroutineScope(Dispatchers.Main).launch {
            configKeys
                .collect(collector)
        }
    }

    private fun sendConfig() {
        val jsonConfig: String? = remoteConfig.getConfigValueByPrefix("sui_")

        if (!jsonConfig.isNullOrEmpty()) {
            val callbackName = NativeCallbacks.nameOf(NativeAppCallback.SendFirebaseConfig)
            // The JSON goes in unquoted as the call argument, and a null or empty config sends
            // nothing.
            val formattedScript = "$callbackName($jsonConfig)"

            webViewRef.get()?.evaluateJavaScript(formattedScript)
        }
    }

    /**
     * The message content is ignored, and any message triggers a send.
     */
    override fun postMessage(message: String) = sendConfig()

    private class ConfigKeyCollector(
        private val handlerRef: WeakReference<FirebaseConfigHandler>,
        private val prefix: String
    ) : FlowCollector<Set<String>> {

        override suspend fun emit(value: Set<String>) {
            // Throwing CancellationException ends collection without it counting as a failure.
            val handler = handlerRef.get() ?: throw CancellationException("Handler no longer in use")
            if (value.isNotEmpty() && value.any { it.startsWith(prefix) }) {
                handler.sendConfig()
            }
        }
    }
}
