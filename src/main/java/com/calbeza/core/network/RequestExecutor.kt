/*
 * Single suspending entry point that sends an HttpRequest and yields a NetworkResult.
 */
package com.calbeza.core.network

interface RequestExecutor {
    suspend fun execute(request: HttpRequest): NetworkResult
}
