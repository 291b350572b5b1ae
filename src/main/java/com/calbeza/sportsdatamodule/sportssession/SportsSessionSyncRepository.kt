/*
 * Runs the session sync call and reports only whether it worked. syncSession sends a GET to
 * API_PATH through the injected RequestExecutor on the IO dispatcher. It turns the NetworkResult
 * into a ConfigurationResult, keeping the error message on failure and dropping any response
 * payload on success.
 */
package com.calbeza.sportsdatamodule.sportssession

import kotlinx.coroutines.Dispatchers
import com.calbeza.core.network.HttpMethod
import com.calbeza.core.network.HttpRequest
import com.calbeza.core.network.NetworkResult
import com.calbeza.core.network.RequestExecutor
import kotlinx.coroutines.withContext
import result.ConfigurationResult
import session.SessionSyncRepository

class SportsSessionSyncRepository(
    private val httpClient: RequestExecutor)
    : SessionSyncRepository
{
    override suspend fun syncSession(): ConfigurationResult<Unit> {
        return withContext(Dispatchers.IO) {
            // The when covers both Error and Success and is the block's last expression, so its
            // value is what syncSession returns.
            when (val result = httpClient.execute(HttpRequest(path = API_PATH, method = HttpMethod.GET))) {
                is NetworkResult.Error -> ConfigurationResult.Error(result.errorMessage)
                is NetworkResult.Success -> ConfigurationResult.Success(Unit)
            }
        }
    }

    companion object {
        internal const val API_PATH = "/productswitchapi/sync"
    }
}
