/*
 * Callbacks a WebTopicBridge uses to filter topics and report requested subscriptions.
 */
package com.calbeza.mainmodule

internal interface TopicBridgeDelegate {
    fun onTopicRequested(topic: String)
    fun isTopicAllowed(topic: String): Boolean
}
