/*
 * Holds a typed deserialization outcome: either the decoded value or an error message.
 */
package com.calbeza.core.network

sealed class DeserializationResult<T> {
    data class Success<T>(val deserializedResponse: T) : DeserializationResult<T>()
    data class Error<T>(val errorMessage: String) : DeserializationResult<T>()
}
