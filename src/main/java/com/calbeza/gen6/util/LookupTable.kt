/*
 * Wraps a fixed map; lookup returns null for any absent key.
 */
package com.calbeza.gen6.util

abstract class LookupTable<T, V>(private val entries: Map<T, V>) {
    fun lookup(value: T): V? = entries[value]
}
