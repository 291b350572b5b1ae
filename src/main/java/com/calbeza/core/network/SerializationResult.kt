/*
 * Outcome of serializing: either the produced JSON string or an error message.
 */
package com.calbeza.core.network

sealed class SerializationResult {
    data class Success(val serializeResponse: String) : SerializationResult()
    data class Error(val errorMessage: String) : SerializationResult()
}
