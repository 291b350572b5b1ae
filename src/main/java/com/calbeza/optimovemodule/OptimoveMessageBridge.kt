/*
 * Decodes each non-empty message string from the web page into a payload and dispatches on its
 * message name. Two names pause or resume in-app display around a priority message; a third passes
 * the display-choice result to the handler.
 */
package com.calbeza.optimovemodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.util.JsonUtil
import logging.LogLevel

class OptimoveMessageBridge(val optimoveMessageHandler : OptimoveMessageHandler): MessageHandler {

    override fun postMessage(message: String) {
        if (message != "") {
            var payload : OptimovePresentInAppMessagePayload? = null
            try {
                // A decode failure is logged, and payload stays null, so the method returns below.
                payload = JsonUtil.fromString(message, OptimovePresentInAppMessagePayload::class.java)
            } catch (e : Exception) {
                GlobalState.logger.log(
                    "Optimove - OptimoveMessageHandler - Failed to decode OptimovePresentInAppMessagePayload for Gaming",
                    LogLevel.ERROR,
                    mapOf("action:" to (e.message ?: ""))
                )
            }
            if (payload == null) return
            if (payload.message == JsMessageType.WillDisplayPriorityMessage.getMessageName()) {
                // The module is nullable, so these calls do nothing when it is absent; unmatched
                // message names are ignored.
                optimoveMessageHandler.optimoveModule?.suspendInApp()
            } else if (payload.message == JsMessageType.DidFinishPriorityMessageDisplay.getMessageName()) {
                optimoveMessageHandler.optimoveModule?.resumeInApp()
            } else if (payload.message == JsMessageType.PresentInAppMessageResult.getMessageName()) {
                optimoveMessageHandler.websiteDidRespondWithDisplayChoice(payload)
            }
        }
    }

}
