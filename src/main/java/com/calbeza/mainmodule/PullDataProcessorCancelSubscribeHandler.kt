/*
 * Handles a cancel-subscribe message by decoding its JSON into a payload and unsubscribing that
 * topic through the shared message handler with the NO_GRACE_PERIOD flag. A message that fails to
 * decode is logged and nothing is unsubscribed.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.MessageHandler
import com.google.gson.JsonSyntaxException
import logging.LogLevel
import renronia.MessageFlag

internal class PullDataProcessorCancelSubscribeHandler : MessageHandler {
    override fun postMessage(message: String) {
        val req = try {
            // Only JsonSyntaxException is caught here, so any other exception thrown while
            // decoding reaches the caller.
            jsonCodec.fromString(message, PullDataProcessorCancelSubscribePayload::class.java)
        } catch (error: JsonSyntaxException) {
            // The "Topic" entry logs the whole raw message, because decoding failed before any
            // topic could be read.
            GlobalState.logger.log(
                "PullDataProcessorCancelSubscribeHandler - Failed to decode postMessage",
                LogLevel.ERROR,
                mapOf(
                    "Error" to (error.message ?: ""),
                    "Topic" to message,
                    "Call" to JsMessageType.PullDataProcessorCancelSubscribe.getMessageName()))
            return
        }

        GlobalState.messageHandler.unsubscribe(req.topic, MessageFlag.NO_GRACE_PERIOD)
    }
}
