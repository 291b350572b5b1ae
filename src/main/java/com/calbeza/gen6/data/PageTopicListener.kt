/*
 * Callbacks receiving a page topic string, stream messages, AttributeBlock data, and a close.
 */
package com.calbeza.gen6.data

import com.calbeza.gen6.net.StreamMessage

interface PageTopicListener {
    fun onTopic(pageTopic: String)
    fun onMessage(message: StreamMessage)
    fun onClose()
    fun onData(info: AttributeBlock)
}
