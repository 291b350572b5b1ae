/*
 * Contract for a pluggable transport that takes a ConnectionListener delegate and connection
 * details, connects, sends to topics and manages subscriptions.
 */
package com.calbeza.gen6.net

interface TransportMethod
{
    fun setDelegate(delegate: ConnectionListener)
    fun send(topic: String, message: String)

    fun connect()
    fun disconnect()

    val connection: ConnectionDetails?
    fun setConnection(connection: ConnectionDetails)

    fun isConnected(): Boolean

    fun subscribe(topic: String)
    fun unsubscribe(topic: String)

    val name: String
}
