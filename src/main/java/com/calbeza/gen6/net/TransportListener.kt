package com.calbeza.gen6.net

/**
 * Receives connection outcomes and incoming messages from a ConnectionTransport.
 */
interface TransportListener {
    fun onConnected()
    fun onFailed()
    fun onDisconnected()
    fun onMessage(message: StreamMessage)
}
