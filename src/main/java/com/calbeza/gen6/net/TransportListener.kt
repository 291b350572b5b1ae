/*
 * Receives the connection events and incoming messages that ConnectionTransport forwards to its
 * listener.
 */
package com.calbeza.gen6.net

interface TransportListener {
    fun pushClientConnected()
    fun onFailed()
    fun onDisconnected()
    fun pushClientMessageReceived(message: StreamMessage)
}
