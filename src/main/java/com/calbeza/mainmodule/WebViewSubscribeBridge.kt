package com.calbeza.mainmodule

import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.PushMessageDelegate
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.net.MessageType
import com.calbeza.gen6.net.StreamMessage
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.NativeCallbacks
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.ServerClockListener
import com.google.gson.JsonSyntaxException
import logging.LogLevel
import java.lang.ref.WeakReference

/**
 * Bridge handler for a single BridgedWebView.
 *
 * Uses the `callback` and `topic` fields from [PrivatePushSubscribePayload]
 * to construct JS response scripts dynamically.
 */
internal class WebViewSubscribeBridge(webView: BridgedWebView) : MessageHandler, PushMessageDelegate, ServerClockListener {

    /** The JS callback function name for PrivateSubscribe responses. */
    private var callbackName: String = NativeCallbacks.nameOf(NativeAppCallback.PrivateSubscribe)

    /** Weak reference to the WebView this bridge serves. */
    private val webViewRef = WeakReference(webView)

    /** Register as a push message delegate so we receive pushes from the data factory and the lazy model. */
    init {
        GlobalState.dataFactory.addDelegate(this)
        GlobalState.lazyModel.addDelegate(this)
    }

    /**
     * Called when the WebView sends a `postMessage` over the bridge.
     *
     * The payload names the JS callback and a comma-separated list of topics.
     * The plugin subscribes to the requested topics and returns topic data
     * by evaluating the JavaScript callback on the WebView.
     */
    override fun postMessage(message: String) {
        val webView = webViewRef.get() ?: return
        if (webView.suspended) return

        val payload = try {
            JsonUtil.fromString(message, PrivatePushSubscribePayload::class.java)
        } catch (e: JsonSyntaxException) {
            GlobalState.logger.log("Could not decode message", LogLevel.ERROR,
                    mapOf(
                        Pair("Error", e.message ?: ""),
                        Pair("Message", message),
                        Pair("Sports UI callback", JsMessageType.PrivatePushSubscribe.getMessageName())))
            return
        }

        // Use the provided callback for all responses from this bridge.
        callbackName = payload.callback

        for (topic in payload.topic.split(",")) {
            val stem = GlobalState.lazyHandlerOne.findStem(topic)
            // A stem is known for the topic: send the converted stem once the subscription delivers
            if (stem != null) {
                GlobalState.dataFactory.subscribe(topic, handler = { value ->
                    sendStemToWebView(stem, webView, this, topic, value)
                })
            }
            // Subscribe to the topic without a callback
            else {
                GlobalState.dataFactory.subscribe(topic, handler = {})
            }
        }
    }

    private fun sendStemToWebView(stem: TopicStem, webView: BridgedWebView, bridgedHandler: WebViewSubscribeBridge, topic: String, value: String) {
        val stemTopic = try {
            stem.getTopic()
        }
        catch (e : Exception) {
            GlobalState.logger.log("Failed to convert stem to 2Char", LogLevel.ERROR, mapOf(
                Pair("Error", e.message ?: ""),
                Pair("Topic ID", stem.stemData.getString(ComponentRegistry.TOPIC_ID) ?: "")
            ))
            return
        }
        webView.evaluateJavaScript("${bridgedHandler.callbackName}(\"${MessageType.INITIAL_TOPIC_LOAD.code}\", " +
                "${jsString(topic)}, ${jsString("$stemTopic")})")
    }

    /** Encodes [value] as a JavaScript string literal, including the surrounding quotes. */
    private fun jsString(value: String): String = JsonUtil.getCachedGson().toJson(value)

    /**
     * Called when the data factory pushes a topic update.
     * Forwards the escaped update to the WebView unless it is suspended.
     */
    override fun onMessageReceived(message: StreamMessage) {
        val webView = webViewRef.get() ?: return
        if (webView.suspended) return

        val messageContent = String(message.payload)
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")

        webView.evaluateJavaScript("""$callbackName("${message.type.code}", ${jsString(message.topic)}, "$messageContent""" + "\")")
    }

    /**
     * Forwards a sent message to the WebView.
     *
     * Using the same callback name as onMessageReceived so BAL2 placements can be handled
     */
    override fun onMessageSent(message: StreamMessage) {
        val webView = webViewRef.get() ?: return
        if (webView.suspended) return

        val messageContent = String(message.payload)

        // BAL2 payloads that are JSON objects are passed as a JSON string literal
        if (message.topic.contains("BAL2") && messageContent.startsWith("{")) {
            val webViewContent = JsonUtil.getCachedGson().toJson(messageContent)
            webView.evaluateJavaScript("""$callbackName("${message.type.code}", ${jsString(message.topic)}, $webViewContent)""")
        }
        else {
            webView.evaluateJavaScript("""$callbackName("${message.type.code}", ${jsString(message.topic)}, ${jsString(messageContent)})""")
        }
    }

    /**
     * Called when the data factory pushes an info message.
     * Sends an empty initial topic load for the reported topic to the WebView.
     */
    override fun onInfoReceived(info: AttributeBlock) {
        val webView = webViewRef.get() ?: return
        if (webView.suspended) return

        if (info.getString(ComponentRegistry.TOPIC) != null) {
            val webViewContent = "F|IN;EM=1;TO=" + (info.getString(ComponentRegistry.TOPIC) ?: "EMPTY") + ";|"

            webView.evaluateJavaScript("$callbackName(\"${MessageType.INITIAL_TOPIC_LOAD.code}\",\"EMPTY\",${jsString(webViewContent)})")
        }
    }

    override fun onTick() {
        // not implemented
    }

    /** Sends the server time to the WebView as a delta on the `__time` topic. */
    override fun onTimeSet(time: String) {
        val webView = webViewRef.get() ?: return
        if (webView.suspended) return

        webView.evaluateJavaScript("""$callbackName("${MessageType.DELTA.code}","__time",${jsString("F|IN;TI=$time;UF=55;|")})""")
    }
}
