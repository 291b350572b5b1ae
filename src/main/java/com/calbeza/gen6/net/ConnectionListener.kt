/*
 * Callback set for connection open, incoming stream message, close and error events.
 */
package com.calbeza.gen6.net

interface ConnectionListener
{
    fun onOpen()
    fun onMessage(message: StreamMessage)
    fun onClose()
    fun onError()
}
