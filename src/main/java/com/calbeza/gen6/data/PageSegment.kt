/*
 * Message identified by its topic, with mutable optional parts filled in after construction.
 * toString reports only the topic.
 */
package com.calbeza.gen6.data

data class PageSegment(var topic: String) {

    var action: UpdateType? = null
    var payload: AttributeBlock? = null
    var header: TopicStem? = null
    var meta: ComponentRegistry? = null
    var extra: AttributeBlock? = null

    override fun toString(): String {
        return "DataMessage(topic=$topic)"
    }

    /**
     * Payload and other parts are ignored, so segments sharing a topic are equal and hash alike in
     * sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PageSegment) return false

        if (topic != other.topic) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return topic.hashCode()
    }
}
