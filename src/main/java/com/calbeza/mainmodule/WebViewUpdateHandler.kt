/*
 * Handles a web view update message by logging it as an info-level session entry and then saving
 * the raw message text through PreferenceStore.put.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.util.PreferenceStore
import logging.EntryType
import logging.LogLevel

class WebViewUpdateHandler() : MessageHandler {
    override fun postMessage(message: String) {
        GlobalState.logger.log(
            "Web View is updating",
            LogLevel.INFO,
            mapOf("SportsUI message" to message),
            entryType = EntryType.SESSION_ENTRY
        )
        PreferenceStore.put(message)
    }
}
