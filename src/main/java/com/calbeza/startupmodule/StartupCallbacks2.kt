/*
 * Declares three callbacks for closing, cancelling or hiding a startup view; StartupView2
 * implements them.
 */
package com.calbeza.startupmodule

interface StartupCallbacks2 {
    fun onClose()
    fun onCancelled()
    fun hide()
}
