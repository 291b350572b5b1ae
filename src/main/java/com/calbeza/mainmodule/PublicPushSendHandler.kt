/*
 * Decodes a JSON send message from the web page into a topic and a message and publishes them
 * through the global message handler. Only JSON syntax errors are caught: these are logged with
 * the raw message, and nothing is published.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.MessageHandler
import com.google.gson.JsonSyntaxException
import logging.LogLevel

internal class PublicPushSendHandler : MessageHandler {
    override fun postMessage(message: String) {
        val decodedMessage = try {
            jsonCodec
                .fromString(
                    message,
                    PublicPushSendPayload::class.java
                )
        } catch (e: JsonSyntaxException) {
            GlobalState.logger.log(
                "Could not decode message",
                LogLevel.ERROR,
                mapOf(
                    "Error" to (e.message ?: ""),
                    "Message" to message,
                    "Sports UI callback" to JsMessageType.PublicPushSend.getMessageName()
                )
            )
            // Returning here keeps a failed decode from reaching publishMessage.
            return
        }
        GlobalState.instance.messageHandler
            .publishMessage(decodedMessage.topic, decodedMessage.message)
    }
}
