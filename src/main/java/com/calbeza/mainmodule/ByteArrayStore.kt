/*
 * In-memory map from string keys to byte arrays; set replaces any earlier value, and get returns
 * null for unknown keys.
 */
package com.calbeza.mainmodule

class ByteArrayStore {
    private var data = mutableMapOf<String, ByteArray>()

    fun clear() { data.clear() }

    operator fun get(key: String): ByteArray? = data[key]

    operator fun set(key: String, data: ByteArray) { this.data[key] = data }
}
