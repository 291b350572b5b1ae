package com.calbeza.gen6.net

/**
 * One frame of the push stream: its message type, the topic it was sent on, and its body
 * (already inflated when the frame was compressed).
 */
data class StreamMessage(val type: MessageType, val topic: String, val data: ByteArray) {

    /** The body; the name that message consumers read. */
    val payload: ByteArray get() = data

    // Arrays compare by content, so equal frames are equal messages.
    override fun equals(other: Any?): Boolean =
        other is StreamMessage && type == other.type && topic == other.topic && data.contentEquals(other.data)

    override fun hashCode(): Int = (type.hashCode() * 31 + topic.hashCode()) * 31 + data.contentHashCode()
}
