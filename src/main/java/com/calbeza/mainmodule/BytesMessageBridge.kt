/*
 * Passes each posted message, converted to UTF-8 bytes, to the shared sports config's onData.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.MessageHandler

class BytesMessageBridge: MessageHandler {
    override fun postMessage(message: String) {
        GlobalState.sportsConfig.onData(message.toByteArray())
    }
}
