/*
 * Decodes a JSON message from the page into a topic and a message, then publishes it through the
 * shared data factory.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.MessageHandler
import com.google.gson.JsonSyntaxException
import logging.LogLevel

class PushMessageBridge : MessageHandler {
    override fun postMessage(message: String) {
        val message = try {
            jsonHelper.fromString(message, PrivatePushSendPayload::class.java)
        } catch (ex: JsonSyntaxException) {
            GlobalState.logger.log(
                "Could not decode message",
                LogLevel.ERROR,
                mapOf(
                    "Error" to (ex.message ?: ""),
                    "Message" to message,
                    "Sports UI callback" to JsMessageType.PrivatePushSend.getMessageName()
                )
            )

            return
        }

        GlobalState.dataFactory.publishMessage(message.topic, message.message)
    }
}
