package com.calbeza.gen6.data

import com.calbeza.gen6.net.StreamMessage

/**
 * Delegate interface for receiving push messages and paging data
 * from the [com.calbeza.gen6.data.TopicSubscriptionManager]
 */
interface PushMessageDelegate {
    /**
     * Called when a message event is received from the server.
     *
     * @param message the message event
     */
    fun onMessageReceived(message: StreamMessage) {}

    /**
     * Called when a message event is sent to the server.
     *
     * @param message the message event
     */
    fun onMessageSent(message: StreamMessage)

    /**
     * Called when an info message is received from a paging subscribe response.
     *
     * @param info the attribute block for the paging subscribe
     */
    fun onInfoReceived(info: AttributeBlock) {}
}
