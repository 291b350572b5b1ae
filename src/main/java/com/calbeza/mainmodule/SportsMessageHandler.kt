/*
 * Handles string messages from the sports UI. A message containing "launchApp" starts the
 * installed app named by its second slash-separated segment. Any other message is decoded from URL
 * encoding as UTF-8 and used as a navigation target.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.sportsbook.App
import logfields.LogFieldFactory
import logging.LogLevel
import java.net.URLDecoder

internal class SportsMessageHandler : MessageHandler {

    override fun postMessage(message: String) {
        // The substring can sit anywhere in the message, not only at its start.
        if (message.indexOf("launchApp") > -1) {
            // Launch the installed app whose package follows the first "/"
            val app = App.appContext
            if (app != null) {
                // For "launchApp/pkg", index 1 is "pkg" and any later segments are ignored. A
                // missing segment, a null context or no launch intent all fall through to the
                // error log.
                val intent = message.split("/").getOrNull(1)?.let { app.packageManager.getLaunchIntentForPackage(it) }
                if (intent != null) {
                    app.startActivity(intent)
                    return
                }
            }
            GlobalState.logger.log("Error launching App - check format of incoming message and that app is installed", LogLevel.ERROR, LogFieldFactory.create("SportsUI message", message))
        } else {
            // Otherwise the message is a URL-encoded navigation target
            AppNavigationManager.navigateTo(URLDecoder.decode(message, "utf-8"))
        }
    }
}
