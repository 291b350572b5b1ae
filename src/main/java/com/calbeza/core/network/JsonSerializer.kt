/*
 * Turns JSON text into objects, either by an explicit Class or by an inferred type, and turns
 * objects into JSON text, wrapping each outcome in a result type.
 */
package com.calbeza.core.network

interface JsonSerializer {
    fun <T> deserializeTyped(stringToDeserialize: String, dataStructure: Class<T>): DeserializationResult<T>
    fun <T> deserializeInferred(stringToDeserialize: String): DeserializationResult<T>
    fun <T> serialize(dataClassToSerialize: T): SerializationResult
}
