/*
 * Keeps each attribute as UTF-8 bytes and as a lazily decoded string, both keyed by
 * ComponentRegistry, and serializes them. Every put marks the key list dirty and clears the cached
 * size. The attributes getter then appends any new keys from stringMap, and computeSize, writeTo
 * and toByteArray all walk that list in the same order.
 */
package com.calbeza.gen6.data

import renronia.AttributeKey
import renronia.StemData

/**
 * Attribute values of a stem, held as strings and as UTF-8 bytes.
 */
class AttributeBlock : StemData {
    /**
     * Keys in first-seen order; entries are appended and never removed.
     */
    private val keys: ArrayList<ComponentRegistry> = ArrayList()
    private var dirty = true
    val bytesMap = HashMap<ComponentRegistry, ByteArray?>()
    val stringMap = LinkedHashMap<ComponentRegistry, String?>()
    /**
     * Cached result of computeSize or toByteArray; null means it must be recomputed.
     */
    private var itsSize: Int? = null
    /** The value of an attribute as text, or null; `data[key]`. */
    operator fun get(attribute: AttributeKey): String? = getString(attribute)

    companion object {
        fun warmUp() {}
        fun preload()
        {

        }
        fun touch(){}
    }


    override val topic: String
        get() = ""

    override fun getBytes(attribute: AttributeKey): ByteArray? {
        // Each AttributeKey passed to these methods must be a ComponentRegistry, or the cast
        // throws ClassCastException.
        return bytesMap[attribute as ComponentRegistry]
    }

    override fun getString(attribute: AttributeKey): String? {
        val cached = stringMap[attribute as ComponentRegistry]
        if (cached != null) {
            return cached
        }
        // On a miss the bytes are decoded once and cached; when both forms are null the result is
        // null and nothing is cached.
        return bytesMap[attribute]?.toString(Charsets.UTF_8)?.also {
            stringMap[attribute as ComponentRegistry] = it
        }
    }

    override fun putString(attribute: AttributeKey, value: String) {
        stringMap[attribute as ComponentRegistry] = value
        bytesMap[attribute] = value.toByteArray(Charsets.UTF_8)
        dirty = true
        itsSize = null
    }


    override fun putBytes(attribute: AttributeKey, value: ByteArray?) {
        bytesMap[attribute as ComponentRegistry] = value
        // Storing null keeps the key in stringMap, so attributes still lists it, and makes
        // getString decode the new bytes.
        stringMap[attribute as ComponentRegistry] = null
        dirty = true
        itsSize = null
    }


    override val attributes: ArrayList<ComponentRegistry> get() {
        if (!dirty) {
            return keys
        }
        dirty = false
        // Only stringMap is scanned, which works because both put methods insert the key there.
        stringMap.forEach { (key, _) ->
            if (!keys.contains(key)) {
                keys.add(key)
            }
        }
        return keys
    }

    var isDirty: Boolean
        get() = dirty
        set(value) {
            // Setting false makes attributes skip its rebuild, so keys added since then are left
            // out.
            dirty = value
        }

    fun computeSize(): Int {
        if (itsSize != null) {
            return itsSize!!
        }
        // Starts at 1 for the closing '|'; e.g. values "ab" and null give 1 + (4+2) + (4+0) = 11.
        var size = 1
        attributes.forEach { key ->
            if (bytesMap[key] == null) {
                // Fills in missing bytes from the string so that writeTo copies them.
                bytesMap[key] = stringMap[key]?.toByteArray(Charsets.UTF_8)
            }
            val valueBytes = bytesMap[key]
            val valueSize = valueBytes?.size ?: 0
            size += 4 + valueSize  // 2 hash + 1 equals + size bytes + 1 semi-colon
        }
        itsSize = size;

        return size
    }

    // Each attribute is written as two hash bytes, '=', the value and ';', followed by a closing '|'.
    fun writeTo(buffer: ByteArray, offset: Int = 0): Int {
        // The buffer needs computeSize() free bytes from offset; the return value is the index
        // just past '|'.
        var off = offset

        // Per key, the low 16 bits of hash are written high byte first, and a null value writes
        // nothing between '=' and ';'.
        attributes.forEach { key ->
            buffer[off++] = (key.hash shr 8 and 0xFF).toByte()
            buffer[off++] = (key.hash and  0xFF).toByte()
            buffer[off++] = 0x3D.toByte()

            val valueBytes = bytesMap[key]
            valueBytes?.let {
                System.arraycopy(it, 0, buffer, off, it.size)
                off += it.size
            }

            buffer[off++] = 0x3B.toByte()
        }
        buffer[off++] = 0x7C.toByte()
        return off
    }

    fun toByteArray(): ByteArray {
        var totalSize = 1
        attributes.forEach { key ->
            if (bytesMap[key] == null) {
                bytesMap[key] = stringMap[key]?.toByteArray(Charsets.UTF_8)
            }
            val valueSize = bytesMap[key]?.size ?: 0
            totalSize += 4 + valueSize
        }
        // The buffer is sized exactly, so the final '|' lands at its last index; this also
        // refreshes the cached size.
        itsSize = totalSize
        val buffer = ByteArray(totalSize)
        var off = 0

        attributes.forEach { key ->
            buffer[off++] = (key.hash shr 8 and 0xFF).toByte()
            buffer[off++] = (key.hash and  0x00FF).toByte()
            buffer[off++] = 0x3D

            val valueBytes = bytesMap[key]
            valueBytes?.let {
                System.arraycopy(it, 0, buffer, off, it.size)
                off += it.size
            }

            buffer[off++] = 0x3B
        }

        // Write trailing delimiter
        buffer[off] = 0x7C

        return buffer
    }

}
