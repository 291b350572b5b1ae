/*
 * Decodes unsubscribe messages from the JS bridge into a comma-separated list of topics. For each
 * topic it first notifies an optional listener, then unsubscribes the topic globally with no grace
 * period.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.MessageHandler
import com.google.gson.JsonSyntaxException
import logging.LogLevel
import renronia.MessageFlag
import java.lang.ref.WeakReference

/**
 * JS-bridge [MessageHandler] for [JsMessageType.PublicPushUnsubscribe]
 * messages. Parses the payload, notifies [delegateRef] of each unsubscribed
 * topic, and forwards each topic to the global message-handler's
 * unsubscribe path.
 */
internal class PushUnsubscribeBridge(
    delegate: TopicUnsubscribeListener
) : MessageHandler {
    /**
     * Held weakly so the bridge does not keep the listener alive; once it is collected, topics are
     * still unsubscribed and only the notification is skipped.
     */
    private val delegateRef = WeakReference(delegate)

    override fun postMessage(message: String) {
        val event = try {
            jsonCodec.fromString(
                message,
                PublicPushUnsubscribePayload::class.java
            )
        } catch (exception: JsonSyntaxException) {
            GlobalState.logger.log("Could not decode message", LogLevel.ERROR, mapOf(
                "Error" to (exception.message ?: ""),
                "Message" to message,
                "Sports UI callback" to JsMessageType.PublicPushUnsubscribe.getMessageName()
            ))
            // Malformed JSON is logged with the raw message and dropped, so no topic is touched.
            return
        }
        // Spaces are kept: a topic value of "a, b" yields "a" and " b".
        val subscriptions = event.topic.split(",")
        for (subscription in subscriptions) {
            delegateRef.get()?.onTopicUnsubscribed(subscription)
            GlobalState.messageHandler.unsubscribe(subscription, MessageFlag.NO_GRACE_PERIOD)
        }
    }
}
