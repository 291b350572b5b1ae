/*
 * Declares one no-argument callback, onReady, for implementers.
 */
package com.calbeza.mainmodule

interface ReadyListener {

    fun onReady()
}
