/*
 * Decodes a page message naming topics to unsubscribe and unsubscribes each one with no grace
 * period. Malformed JSON is logged with the raw message and then dropped.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.MessageHandler
import com.google.gson.JsonSyntaxException
import logging.LogLevel
import renronia.MessageFlag

class PrivatePushUnsubscribeBridge : MessageHandler {
    override fun postMessage(message: String) {
        // Only JsonSyntaxException is caught here; any other failure while decoding propagates to
        // the caller.
        val payload = try {
            jsonHelper.fromString(message, PrivatePushUnsubscribePayload::class.java)
        }
        catch (ex: JsonSyntaxException) {
            GlobalState.logger.log(
                "Could not decode message",
                LogLevel.ERROR,
                mapOf(
                    "Error" to (ex.message ?: ""),
                    "Message" to message,
                    "Sports UI callback" to JsMessageType.PrivatePushUnsubscribe.getMessageName()
                )
            )
            return
        }

        // The topic string is split on commas, so "a,b" unsubscribes "a" and then "b", and any
        // spaces stay part of the names.
        payload.topic.split(",").forEach {
            GlobalState.dataFactory.unsubscribe(it, MessageFlag.NO_GRACE_PERIOD)
        }
    }
}
