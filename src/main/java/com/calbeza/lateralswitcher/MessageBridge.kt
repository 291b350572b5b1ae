/*
 * Parses posted JSON into classification styles, passes them to StemLookup and then, on the main
 * queue, refreshes every observer that is still reachable. Observers are held weakly and keyed by
 * their hash code string.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.MessageHandler
import com.calbeza.gen6.util.JsonUtil
import java.lang.ref.WeakReference

class MessageBridge : MessageHandler {

    override fun postMessage(message: String) {

        // Malformed JSON or a mismatched shape yields null, and the message is ignored.
        val map = try {
            JsonUtil.fromStringWithType(message, MessageMapType().type) as Map<String, ClassificationStyle>?
        } catch (e: Exception) {
            null
        }

        map?.let {
            StemLookup.setStyles(it)
            sendRefreshEvent()
        }
    }

    companion object {
        private var observerMap: MutableMap<String, WeakReference<Refreshable2>> = mutableMapOf()
        fun addObserver(observer: Refreshable2) {
            // Observers with equal hash codes share one key, so the later one replaces the
            // earlier; entries whose referent was collected stay in the map.
            val key = observer.hashCode().toString()
            observerMap[key] = WeakReference(observer)
        }

        fun removeObserver(observer: Refreshable2) {
            observerMap.remove(observer.hashCode().toString())
        }

        private fun sendRefreshEvent() {
            GlobalState.mainQueue.post { notifyObservers() }
        }

        private fun notifyObservers() {
            observerMap.values.forEach { it.get()?.refresh() }
        }
    }
}
