package com.calbeza.pushmessagemodule

/**
 * Reports to the server that the message with this id has been handled.
 */
interface MessageAcknowledger {
    fun acknowledge(messageId: Int)
}
