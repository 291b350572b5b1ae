/*
 * Relays push topic data to a bridged WebView by calling one JavaScript callback with a message
 * type code, a topic and an escaped payload string. The page calls postMessage with JSON that
 * names the callback and lists topics separated by commas; each topic is reported to the delegate
 * and subscribed, and cached stems are sent as initial loads. Streamed messages, topic info and
 * server time then reach the page through the same callback, filtered by the delegate where a
 * topic applies. The WebView is held weakly, so each entry point first checks that it is alive and
 * not suspended.
 */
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
 * Bridges native topic subscriptions with a WebView, forwarding topic data and server time to it.
 */
internal class WebTopicBridge(
    webView: BridgedWebView, private val delegate: TopicBridgeDelegate,
) : MessageHandler, PushMessageDelegate, ServerClockListener {

    /**
     * Starts as the public-subscribe callback name and is overwritten by each successful
     * postMessage, so every later push uses the name the page sent most recently.
     */
    private var callbackName: String = NativeCallbacks.nameOf(NativeAppCallback.PublicSubscribe)
    /**
     * Held weakly because this bridge stays registered on global handlers; every send path returns
     * early once the view is collected.
     */
    private val webViewRef = WeakReference(webView)

    init {
        GlobalState.messageHandler.addDelegate(this)
        GlobalState.clock.addDelegate(this)
    }

    override fun onMessageReceived(message: StreamMessage) {
        val webView = webViewRef.get()
        if (webView == null || webView.suspended) return
        if (!delegate.isTopicAllowed(message.topic)) return

        // Payload bytes are decoded as UTF-8, then escaped so that quotes or line breaks cannot
        // end the JavaScript string literal early.
        val content = escapeScriptString(String(message.payload))
        val callbackName = callbackName
        val messageType = message.type.code
        val topic = escapeScriptString(message.topic)
        webView.evaluateJavaScript("$callbackName(\"$messageType\", \"$topic\", \"$content\")")
    }

    override fun onMessageSent(message: StreamMessage) {
    }

    override fun onInfoReceived(info: AttributeBlock) {
        val webView = webViewRef.get()
        if (webView == null || webView.suspended) return
        val topicId = info.getString(ComponentRegistry.TOPIC)
        // A missing TOPIC is checked as an empty string; if that is allowed, the literal EMPTY is
        // written into the TO field instead.
        if (!delegate.isTopicAllowed(topicId ?: "")) return

        val callbackName = callbackName
        val messageType = MessageType.INITIAL_TOPIC_LOAD.code
        val topic = info.getString(ComponentRegistry.TOPIC)
        val infoMessage =
            "F|IN;EM=1;TO=${escapeScriptString(topic ?: "EMPTY")};|"

        webView.evaluateJavaScript("$callbackName(\"$messageType\",\"EMPTY\",\"$infoMessage\")")
    }

    override fun postMessage(message: String) {
        val webView = webViewRef.get()
        if (webView == null || webView.suspended) return

        // Malformed JSON is logged together with the raw message and then dropped, leaving
        // callbackName and all subscriptions unchanged.
        val decodedTopics = try {
            JsonUtil.fromString(message, PublicPushSubscribePayload::class.java)
        } catch (error: JsonSyntaxException) {
            GlobalState.logger.log(
                "Could not decode message",
                LogLevel.ERROR,
                mapOf(
                    "Error" to error.message.orEmpty(),
                    "Message" to message,
                    "Sports UI callback" to JsMessageType.PublicPushSubscribe.getMessageName()
                )
            )
            return
        }

        callbackName = decodedTopics.callback
        // Topics are split on commas without trimming, so "A, B" yields "A" and " B". Each topic
        // is reported to the delegate and subscribed, with no allow check at this point.
        decodedTopics.topic.split(",").forEach { topic ->
            delegate.onTopicRequested(topic)
            val stem = GlobalState.store.findStem(topic)
            if (stem != null) {
                // The handler reads webViewRef at call time, so nothing is sent once the view has
                // been collected.
                GlobalState.messageHandler.subscribe(topic, handler = {
                    webViewRef.get()?.let { view -> evaluateStemTopic(stem, view, this, topic, it) }
                }
            )
            } else GlobalState.messageHandler.subscribe(topic, handler = { discardTopic(it) })
        }
    }

    override fun onTick() {

    }

    override fun onTimeSet(time: String) {
        val webView = webViewRef.get()
        if (webView == null || webView.suspended) return

        val callbackName = callbackName
        val messageType = MessageType.DELTA.code
        val timeUpdateMessage = "F|IN;TI=${escapeScriptString(time)};UF=55;|"
        webView.evaluateJavaScript("$callbackName(\"$messageType\",\"__time\",\"$timeUpdateMessage\")")
    }

    companion object {
        /**
         * Takes the bridge explicitly to read its current callbackName. If converting the stem
         * throws, the error is logged with the stem's TOPIC_ID and nothing is sent.
         */
        private fun evaluateStemTopic(
            stem: TopicStem,
            webView: BridgedWebView,
            subscription: WebTopicBridge,
            topic: String,
            error: String
        ) {
            val topicMessage = try {
                stem.getTopic()
            } catch (e: Exception) {
                GlobalState.logger.log(
                    "Failed to convert stem to 2Char",
                    LogLevel.ERROR,
                    mapOf(
                        "Error" to (e.message ?: ""),
                        "Topic ID" to (stem.stemData.getString(ComponentRegistry.TOPIC_ID) ?: "")
                    )
                )
                return
            }
            val callbackName = subscription.callbackName
            val messageType = MessageType.INITIAL_TOPIC_LOAD.code
            val escapedTopic = escapeScriptString(topic)
            val escapedTopicMessage = escapeScriptString(topicMessage.toString())
            webView.evaluateJavaScript("$callbackName(\"$messageType\", \"$escapedTopic\", \"$escapedTopicMessage\")")
        }

        /**
         * Backslashes are escaped first so the backslashes added later are not doubled; for
         * example, a"b becomes a\"b. U+2028 and U+2029 are escaped because JavaScript engines
         * before ES2019 treat them as line terminators inside string literals.
         */
        private fun escapeScriptString(value: String): String {
            return value
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029")
        }

        private fun discardTopic(topic: String) {
            // Nothing is forwarded when no stem is cached for the topic.
        }
    }
}
