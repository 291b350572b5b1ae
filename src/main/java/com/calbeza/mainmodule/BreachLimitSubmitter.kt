/*
 * Reports a breach status to the responsible-gambling endpoint with a GET request. The query
 * carries the status and the IDs of the payload's breaches, and a failed request is only logged at
 * error level.
 */
package com.calbeza.mainmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.QueryString
import logging.LogLevel

class BreachLimitSubmitter {

    fun submitBreaches(breachStatus: Int, payload: DialogueUIPayload) {
        val loader = HttpLoader()
        val requestOptions = HttpLoader.RequestOptions().apply {
            method = HttpLoader.HttpMethod.GET
            urlVariables = QueryString().apply {
                put("BreachStatus", breachStatus.toString())
                // Breaches without an ID are skipped, so IDs 3, null, 7 give "3,7"; when no IDs
                // remain, the parameter is left out entirely.
                val ids = payload.breaches.mapNotNull { it.userBreachInformationId }
                if (ids.isNotEmpty()) {
                    put("UserBreachInformationID", ids.joinToString(","))
                }
            }
        }
        loader.executeRequest("${GlobalState.getBaseUrl()}/greeceresponsiblegamblingapi/setlimitbreaches", requestOptions)
        loader.errorMessageCallback = ::onSetLimitBreachesError
    }

    private fun onSetLimitBreachesError(error: String) {
        logSetLimitBreachesError(error)
    }

    private fun logSetLimitBreachesError(error: String) {
        GlobalState.AppLogger.logger.log(
            "setlimitbreaches API failed",
            LogLevel.ERROR,
            mapOf("Error" to error)
        )
    }
}
