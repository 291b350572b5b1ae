package com.calbeza.gen6.util

import com.calbeza.gen6.data.GlobalState
import logging.LogLevel

/**
 * Stores the SportsUI Manifest version and logs each change of it.
 */
class ManifestVersion {
    companion object {
        val instance = ManifestVersion()
    }

    @Volatile
    var version: String = "Unknown"
        set(value) {
            // Logs only on an actual change, so setting the same version again writes nothing.
            if (value != version) {
                field = value
                GlobalState.logger.log("SportsUI Manifest Version received", LogLevel.INFO, mapOf("Manifest Version" to value))
            }
        }
}
