/*
 * Outcome of executing a request: response bytes with a status code, or an error message with
 * optional metadata and status code.
 */
package com.calbeza.core.network

sealed class NetworkResult {
    /**
     * As a data class with a ByteArray, equality compares array references, not contents.
     */
    data class Success(val response: ByteArray, val responseCode: Int) : NetworkResult()
    data class Error(val errorMessage: String, val metaData : String?, val responseCode: Int?) : NetworkResult()
}
