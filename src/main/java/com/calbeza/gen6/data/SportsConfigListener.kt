/*
 * Receives callbacks when a sports configuration reload starts and when its parsing finishes.
 */
package com.calbeza.gen6.data

import java.io.IOException

interface SportsConfigListener {
    fun onReloadStarted() {}

    @Throws(IOException::class)
    fun onFlashVarsParsed(flashVars: SportsConfig)
}
