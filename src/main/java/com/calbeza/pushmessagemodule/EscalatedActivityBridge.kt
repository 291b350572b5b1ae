package com.calbeza.pushmessagemodule

import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.util.JsonUtil
import logging.LogLevel
import logfields.LogFieldFactory

/**
 * Receives the JSON payload posted by the escalated activity web view.
 *
 * Handles two message discriminators:
 *  - `"IFRAME_COMPLETE"` → invoke [EscalatedActivityView.completed] and dismiss the popup.
 *  - `"NAV_MEMBERS"` → dismiss the popup and navigate to the hopper link.
 *
 * All other discriminators are ignored.
 */
internal class EscalatedActivityBridge(
    private val activity: EscalatedActivityView
) : MessageHandler {

    override fun postMessage(message: String) {
        // Malformed JSON is logged and dropped, and the popup stays open.
        val payload = try {
            JsonUtil.fromString(message, EscalatedActivityPayload::class.java)
        } catch (error: Exception) {
            GlobalState.getLogger().log(
                "Failed to decode EscalatedActivityPayload",
                LogLevel.ERROR,
                LogFieldFactory.create("Error", error.toString())
            )
            null
        } ?: return

        // A payload with a null message falls to else and is ignored.
        when (payload.message) {
            "IFRAME_COMPLETE" -> {
                // Notify before dismissing the popup.
                activity.completed?.invoke()
                PopupManager.removePopup(activity)
            }
            "NAV_MEMBERS" -> {
                // The popup is dismissed before the link lookup, so an empty hopper link still
                // closes it and is only logged.
                PopupManager.removePopup(activity)
                val urlLink = CardConfigLoader.getInstance().getUrlById(WebLinkId.HOPPER)
                if (urlLink.isEmpty()) {
                    GlobalState.getLogger().log(
                        "Hopper link in EscalatedActivity failed to get URL",
                        LogLevel.ERROR,
                    )
                } else {
                    AppNavigationManager.navigateTo(urlLink)
                }

            }
            else -> Unit
        }
    }
}
