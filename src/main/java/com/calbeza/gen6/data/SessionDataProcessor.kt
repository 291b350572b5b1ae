/*
 * Routes stream traffic to the delegates and regroups session topic subscriptions. At construction
 * it registers itself as the stream processor's listener. Stream messages reach each delegate's
 * onMessageReceived, and pull messages reach onMessageSent. onClose folds every handler list whose
 * key contains "S_" under the current session token's key before resubscribing all topics.
 * reconnect makes sure that session key exists.
 */
package com.calbeza.gen6.data

import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.net.StreamMessage
import logging.EntryType
import logging.LogLevel

class SessionDataProcessor(streamDataProcessor: PrivateStreamDataProcessor, pullDataProcessor: PullDataProcessor):
    StreamMessageListener,
    TopicSubscriptionManager(streamDataProcessor, pullDataProcessor) {

    init {
        streamDataProcessor.setProcessor(this)
    }

    /**
     * Always reports no push topics.
     */
    override fun getSubscribedPushTopics(): ArrayList<String> {
        return arrayListOf()
    }

    override fun onStreamMessage(message: StreamMessage) {
        delegates.forEach {
            it.onMessageReceived(message)
        }
    }

    override fun onPullMessage(message: StreamMessage) {
        delegates.forEach {
            it.onMessageSent(message)
        }
    }

    /**
     * Keys "S_a" and "S_b" merge into "S_<token>", producing the warning "S_a,S_b". The new key is
     * added even when no session keys matched.
     */
    override fun onClose() {
        val sessionKeys = arrayListOf<String>()
        var topics: ArrayList<(String) -> Unit> = arrayListOf()
        val iterator = topicHandlers.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // Uses contains rather than a prefix check, so "S_" anywhere in a key matches.
            if (entry.key.contains("S_")) {
                sessionKeys.add(entry.key)
                topics.addAll(entry.value)
                iterator.remove()
            }
        }

        topicHandlers["S_${CookieStoreManager.getInstance().getSessionToken() ?: ""}"] = topics

        batchSubscribeTopics(topicHandlers)
        if (sessionKeys.size > 1) {
            GlobalState.instance.getLogger().log("Attempted to send multiple sessions to UDP", LogLevel.WARN, mapOf("Session subscriptions found" to sessionKeys.joinToString(",")), entryType = EntryType.GEN6_ENTRY)
        }
    }

    override fun reconnect() {
        super.reconnect()
        // Make sure the session topic is present, with an empty handler list if it was missing
        val sessionKey = "S_${CookieStoreManager.getInstance().getSessionToken() ?: ""}"
        // An existing handler list is kept; only a missing key gets an empty one.
        if (topicHandlers[sessionKey] == null) {
            topicHandlers[sessionKey] = arrayListOf()
        }
    }
}
