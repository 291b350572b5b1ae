/*
 * Callback contract with three argument-free notifications for startup completion, failure and
 * progress.
 */
package com.calbeza.startupmodule

interface StartupListener {
    fun onStartupComplete()
    fun onStartupError()
    fun onStartupProgress()
}
