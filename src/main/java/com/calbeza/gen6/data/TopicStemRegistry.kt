package com.calbeza.gen6.data

import renronia.AttributeKey
import renronia.Stem
import java.util.concurrent.ConcurrentHashMap

/**
 * Registry of top-level topic stems for lookup by topic string.
 *
 * Non-registered stems are children of another stem in the tree.
 */
class TopicStemRegistry {

    /** Stems registered, keyed by topic string. */
    private val stems = ConcurrentHashMap<String, TopicStem>()

    /** Whether registration is currently accepting new stems. When false, [register] is a no-op. */
    var enabled: Boolean = true

    /** Port of the app's local web server (HttpServer.start reports it once bound); null before that. */
    var port: Int? = null

    /**
     * Adds the [stem] to the registry if it is a [TopicStem] with a non-empty topic,
     * and marks it as top level.
     */
    fun register(stem: Stem, optionalKey: AttributeKey? = null) {
        // Stems that are not TopicStem, and any stem while the registry is disabled, are ignored.
        if (stem !is TopicStem || !enabled) return
        val topicStem = stem

        // optionalKey, when given, replaces TOPIC as the attribute holding the registry key.
        val data = stem.stemData.getString(optionalKey ?: ComponentRegistry.TOPIC)

        // A null or empty topic leaves the stem unregistered and isTopLevel unchanged. Registering
        // the same topic again replaces the earlier stem.
        if ((data?:"").isNotEmpty()) {
            stems[data!!] = topicStem
            topicStem.topLevel = true
        }
    }

    /** Gets the stem associated with [topic] from the registry. */
    fun findStem(topic: String) = stems[topic]

    /** The stem of [topic]; `registry[topic]`. */
    operator fun get(topic: String) = findStem(topic)

    /**
     * Removes all stems from the registry except those of the topics in [excludingTopics].
     * @param excludingTopics the topics whose stems should be preserved, along with
     * their descendant topic stems.
     */
    fun removeExcept(excludingTopics: Array<String>) {
        // Collect all topics spanned by the excluded stems (including descendants).
        val excludedTopics = mutableListOf<String>()
        // An excepted topic missing from the registry is skipped, and its descendants are not
        // collected.
        excludingTopics.forEach { topic ->
            val topicStem = findStem(topic) ?: return@forEach
            excludedTopics.add(topic)
            excludedTopics.addAll(collectChildTopics(topicStem))
        }
        // Filtering a copy keeps removals from affecting the set being filtered.
        stems.toMap().filterKeys { it !in excludedTopics }
            .keys.toList().forEach { removeStem(it) }
    }

    /**
     * Removes the stem associated with the provided [topic] from the registry, if it exists.
     * Associated child stems and topics are not removed.
     *
     * @param topic the top-level topic whose stem should be removed.
     */
    fun removeStem(topic: String) {
        val topicStem = stems[topic] ?: return
        // Only the registry entry and the top-level mark are dropped; the stem itself is
        // untouched.
        topicStem.topLevel = false
        stems.remove(topic)
    }

    /**
     * Traverses the stem hierarchy and collects the topic strings of direct children
     * and their descendants, in depth-first order.
     *
     * @param stem the top-level stem whose children should be traversed.
     * @return a flat list of all descendant topic strings, or an empty list if the
     * stem has no children.
     */
    private fun collectChildTopics(stem: TopicStem): List<String> {
        val children = stem.getChildren() as List<TopicStem>
        if (children.isEmpty()) return emptyList()
        return children.flatMap { child ->
            buildList {
                // Children without a topic are still descended into. Example: A has B ("b") and C
                // (no topic) with child D ("d"), giving ["b","d"].
                child.stemData.getString(ComponentRegistry.TOPIC)?.let { add(it) }
                addAll(collectChildTopics(child))
            }
        }
    }
}
