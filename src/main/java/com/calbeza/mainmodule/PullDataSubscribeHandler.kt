/*
 * Decodes a subscribe message from the web page, derives a MessageFlag from its optional bits and
 * registers a subscription with the global message handler. Each delivered topic is looked up as a
 * stem in the global store. The page's named JavaScript callback then receives the requested
 * topic, the converted id or ids, and the cached headers as JSON. Missing stems and failed
 * conversions are logged.
 */
package com.calbeza.mainmodule

import android.text.TextUtils
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.PullDataProcessor
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.util.JsonUtil
import com.google.gson.JsonSyntaxException
import java.lang.ref.WeakReference
import logging.LogLevel
import renronia.MessageFlag

internal class PullDataSubscribeHandler(wv: BridgedWebView) : MessageHandler {

    /**
     * Held weakly so the handler does not keep the web view alive; once the view is collected,
     * every evaluateJavaScript call below is skipped by the safe call.
     */
    private val webViewRef: WeakReference<BridgedWebView> = WeakReference(wv)

    /**
     * Gson encodes the toString() result as a quoted JSON string literal, so the text ab"c comes
     * out as "ab\"c" and a null value as the quoted text "null".
     */
    private fun toJsString(value: Any?): String = JsonUtil.getCachedGson().toJson(value.toString())

    private fun serializeTopicMap(topic: String): String {
        val map = PullDataProcessor.getCachedHeaders(topic)
        // Returns the bare token null rather than a quoted string, so the JavaScript callback
        // receives a real null when no headers are cached.
        if (map.isNullOrEmpty()) return "null"
        return try {
            JsonUtil.getCachedGson().toJson(map)
        } catch (e: JsonSyntaxException) {
            "null"
        }
    }

    override fun postMessage(message: String) {
        val subscribePayload = try {
            JsonUtil.fromString(message, PullDataProcessorSubscribePayload::class.java)
        } catch (e: JsonSyntaxException) {
            GlobalState.getLogger().log(
                "PullDataProcessorSubscribeHandler - Failed to decode postMessage",
                LogLevel.ERROR,
                mapOf(
                    "Error" to (e.message ?: ""),
                    "Topic" to message,
                    "Call" to JsMessageType.PullDataProcessorSubscribe.getMessageName()
                )
            )
            // Nothing is subscribed when decoding fails; the raw message is logged under the Topic
            // key.
            return
        }

        // Highest flag whose bits are all set in the payload's flags
        val messageFlag = MessageFlag.values()
            .reversed()
            .firstOrNull { flag ->
                subscribePayload.opt_flags?.let { flags -> (flags and flag.flagValue) == flag.flagValue } == true
            }

        // Only declaration order decides which flag wins; when opt_flags is null no flag matches
        // and NONE is passed.
        GlobalState.getMessageHandler().subscribe(
            subscribePayload.topic,
            messageFlag ?: MessageFlag.NONE,
            subscribePayload.customUrl
        ) { topic ->
            val stem = GlobalState.getStore().findStem(topic)
            // A missing stem still triggers the callback, with "EMPTY" as first argument and a
            // status string that contains the delivered topic.
            if (stem == null) {
                subscribePayload.callback?.let { cb ->
                    webViewRef.get()?.evaluateJavaScript("$cb(\"EMPTY\",${toJsString("F|IN;EM=1;TO=$topic;|")})")
                }
                GlobalState.getLogger().log(
                    "The requested data does not exist, page will be blank or unresponsive",
                    LogLevel.ERROR,
                    mapOf("Topic" to topic)
                )
            } else {
                // Without a callback name nothing is sent for a found stem; the headers are
                // serialized once and used by both branches below.
                subscribePayload.callback?.let { callback ->
                    val jsonString = serializeTopicMap(topic)

                    // Retrieve processed subscription segments
                    val processedTopics = PullDataProcessor.getCachedItems(topic)

                    if (processedTopics != null && processedTopics.size > 0) {
                        // Segments whose stem is missing are skipped silently, and those whose
                        // conversion throws are logged and skipped, so the list can be shorter
                        // than processedTopics or empty.
                        val topicNames = arrayListOf<String?>().apply {
                            for (segment in processedTopics) {
                                val stemItem = GlobalState.getStore().findStem(segment.topic) ?: continue
                                try {
                                    val convertedId = stemItem.getTopic()
                                    add(convertedId)
                                } catch (e: Exception) {
                                    val rawId = stemItem.stemData
                                        .getString(ComponentRegistry.TOPIC_ID) ?: ""
                                    GlobalState.getLogger().log(
                                        "Failed to convert stem to 2Char",
                                        LogLevel.ERROR,
                                        mapOf(
                                            Pair("Error", e.message ?: ""),
                                            Pair("Topic ID", rawId)
                                        )
                                    )
                                }
                            }
                        }
                        // Names are joined with the backspace character, so A and B become A\bB,
                        // then sent as one JSON string; an empty list sends an empty string.
                        webViewRef.get()?.evaluateJavaScript(
                            "${callback}(${toJsString(subscribePayload.topic)}, ${
                                toJsString(
                                    TextUtils.join(
                                        "\b", topicNames
                                    )
                                )
                            }, ${jsonString})"
                        )
                    } else {
                        val webView = webViewRef.get()
                        val convertedId = try {
                            stem.getTopic()
                        } catch (e: Exception) {
                            val rawId = stem.stemData
                                .getString(ComponentRegistry.TOPIC_ID) ?: ""
                            GlobalState.getLogger().log(
                                "Failed to convert stem to 2Char",
                                LogLevel.ERROR,
                                mapOf(
                                    Pair("Error", e.message ?: ""),
                                    Pair("Topic ID", rawId)
                                )
                            )
                            // Unlike the multi-segment branch, a failed conversion here ends this
                            // delivery without calling the JavaScript callback at all.
                            return@subscribe
                        }
                        webView?.evaluateJavaScript("${callback}(${toJsString(subscribePayload.topic)}, ${toJsString(convertedId)}, ${jsonString})")
                    }
                }
            }
        }
    }
}
