package com.calbeza.mainmodule

/**
 * Notified by [PushUnsubscribeBridge] for each topic of a JS-originated
 * unsubscription, before the topic is forwarded to the message handler.
 */
internal interface TopicUnsubscribeListener {
    fun onTopicUnsubscribed(topic: String)
}
