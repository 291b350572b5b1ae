package com.calbeza.pushmessagemodule

/**
 * Receives the push messages read from the private stream, one record at a time.
 */
interface MessageListener {
    fun onMessage(message: PushMessage)
}
