/*
 * Forwards SubscriptionClient calls to TopicSubscriptionManager, choosing the call form that
 * matches which optional arguments are present.
 */
package com.calbeza.core.data.datafetch

import com.calbeza.gen6.data.TopicSubscriptionManager
import renronia.MessageFlag
import renronia.SubscriptionClient

/** Bridges [TopicSubscriptionManager] to the [SubscriptionClient] interface. */
class TopicSubscriptionAdapter(private val manager: TopicSubscriptionManager) : SubscriptionClient {
    override fun subscribe(topic: String, flags: MessageFlag?, url: String?, handler: (String) -> Unit) {
        // Only non-null flags and url are passed, as named arguments, so a null value is never
        // handed to the manager.
        when {
            flags != null && url != null -> manager.subscribe(topic, flags, url, handler = handler)
            flags != null -> manager.subscribe(topic, flags = flags, handler = handler)
            url != null -> manager.subscribe(topic, url = url, handler = handler)
            else -> manager.subscribe(topic, handler = handler)
        }
    }

    override fun unsubscribe(topic: String, flags: MessageFlag?) {
        // When flags is null, the one-argument unsubscribe is called.
        if (flags != null) manager.unsubscribe(topic, flags)
        else manager.unsubscribe(topic)
    }
}
