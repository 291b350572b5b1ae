/*
 * Decodes JSON strings from the gaming JavaScript layer into BrazePresentInAppMessagePayload and
 * routes each by its message field to the wrapped BrazeMessageHandler2. Empty input and
 * undecodable JSON are dropped, the latter after an error log.
 */
package com.calbeza.brazemodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.util.JsonUtil
import logging.LogLevel
import logfields.LogFieldFactory.create as logFieldsOf

/**Message Handler for the in app messaging between Braze classes and the gaming layer JavaScript*/
class BrazeMessageHandler(val brazeMessageHandler: BrazeMessageHandler2) : MessageHandler {

    override fun postMessage(message: String) {
        if (message == "") return
        var payload: BrazePresentInAppMessagePayload? = null
        try {
            payload = JsonUtil.fromString(message, BrazePresentInAppMessagePayload::class.java)
        } catch (e: Exception) {
            GlobalState.logger().log("Braze - BrazeMessageHandler - Failed to decode BrazePresentInAppMessagePayload for Gaming", LogLevel.ERROR, logFieldsOf("Error", e.message ?: ""))
        }
        // Stops here when decoding failed and payload kept its null start value.
        if (payload == null) {
            return
        }
        // Unmatched names do nothing; the safe calls also do nothing when brazeModule is null.
        when (payload.message) {
            JsMessageType.BrazeWillDisplayPriorityMessage.getMessageName() -> brazeMessageHandler.brazeModule?.willDisplayPriorityMessage()
            JsMessageType.BrazeDidFinishPriorityMessageDisplay.getMessageName() -> brazeMessageHandler.brazeModule?.didFinishPriorityMessageDisplay()
            // Only the result message passes the whole payload on.
            JsMessageType.BrazePresentInAppMessageResult.getMessageName() -> brazeMessageHandler.onDisplayChoiceReceived(payload)
        }
    }

}
