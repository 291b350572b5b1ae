/*
 * Builds a new StartupController on each call, which registers its own listeners.
 */
package com.calbeza.core.data.startup

import startupflow.StartUpFlow

object StartupProvider {
    fun createStartup(): StartUpFlow {
        return StartupController()
    }
}
