/*
 * Forwards StemRegistry calls to a TopicStemRegistry, narrowing the general types it receives to
 * that registry's own types.
 */
package com.calbeza.core.data.datafetch

import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.TopicStemRegistry
import renronia.AttributeKey
import renronia.Stem
import renronia.StemRegistry

/** Bridges [TopicStemRegistry] to the [StemRegistry] interface. */
class TreeLookupAdapter(private val treeLookup: TopicStemRegistry) : StemRegistry {
    override fun addReference(stem: Stem, optionalKey: AttributeKey?) {
        // A key that is not a ComponentRegistry becomes null, and a stem that is not a TopicStem
        // is not registered at all.
        val key = optionalKey as? ComponentRegistry
        val topicStem = stem as? TopicStem ?: return
        treeLookup.register(topicStem, key)
    }

    override fun findStem(topic: String): Stem? = treeLookup.findStem(topic)

    override fun removeStem(topic: String) = treeLookup.removeStem(topic)
}
