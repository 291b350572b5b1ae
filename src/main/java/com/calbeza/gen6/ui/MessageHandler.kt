package com.calbeza.gen6.ui

/**
 * Receives the messages that a page posts to a named handler of a BridgedWebView.
 */
interface MessageHandler {
    fun postMessage(message: String)
}
