/*
 * Parses each bridged web message into a TeamKitsConfig and passes it to TeamKitsManager.
 * Unparseable messages are logged as errors and leave the stored config unchanged.
 */
package com.calbeza.teamkitslib

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.util.JsonUtil
import logging.LogLevel

internal class TeamKitsConfigReceiver : MessageHandler {

    override fun postMessage(message: String) {
        val config = JsonUtil.fromString(message, TeamKitsConfig::class.java)
        if (config == null) {
            GlobalState.logger.log("Unable to parse team kit config from SportsUI", LogLevel.ERROR)
            return
        }
        TeamKitsManager.updateConfig(config)
    }
}
