/*
 * Callbacks StartupView sends to its owner as setup moves on and ends.
 */
package com.calbeza.startupmodule

interface StartupDelegate {
    fun onSetupRequired()
    fun onSetupDismissed()
    fun onStartupFinished()
}
