package com.calbeza.sportsdatamodule.quickdeposit.data.api

import com.calbeza.core.network.DeserializationResult
import com.calbeza.core.network.HttpMethod
import com.calbeza.core.network.HttpRequest
import com.calbeza.core.network.JsonSerializer
import com.calbeza.core.network.NetworkResult
import com.calbeza.core.network.RequestExecutor
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import payment.QuickDepositInformationRequest
import response.QuickDepositInformation
import result.ConfigurationResult

class QuickDepositApiGatewayImpl(
    private val networkClient: RequestExecutor,
    private val jsonClient: JsonSerializer
) : QuickDepositApiGateway {

    override suspend fun fetchQuickDepositInformation(
        model: QuickDepositInformationRequest
    ): ConfigurationResult<QuickDepositInformation> {
        val spt = if (GlobalState.session
                ?.get(ConfigKey.QuickDepositIframeEnabled) == "1"
        ) QueryValues.IFRAME_SPT else QueryValues.DEFAULT_SPT

        val queryList = listOf(
            "source" to QueryValues.SOURCE_ID,
            "pltid" to (model.platform ?: ""),
            "prdid" to QueryValues.PRODUCT_ID,
            "cid" to (model.country ?: ""),
            "csid" to (model.countryState ?: ""),
            "ci" to (model.currency ?: ""),
            "lid" to (model.language ?: ""),
            "spt" to spt,
            "gpc" to (model.googlePay ?: "")
        )

        val request = HttpRequest(
            path = QuickDepositEndpoints.ENDPOINT_PATH,
            queryParams = queryList,
            method = HttpMethod.GET,
            baseAddress = GlobalState.buildSiteAddress("www", "members", false)
        )

        return when (val networkResult = networkClient.execute(request)) {
            is NetworkResult.Success -> {
                val rawJson = networkResult.responseBytes.toString(Charsets.UTF_8)
                val outcome = jsonClient.deserializeTyped(
                    rawJson,
                    QuickDepositInformation::class.java
                )

                when (outcome) {
                    is DeserializationResult.Success ->
                        ConfigurationResult.Success(outcome.deserializedResponseValue)

                    is DeserializationResult.Error ->
                        ConfigurationResult.Error(outcome.errorMessageText)
                }
            }

            is NetworkResult.Error ->
                ConfigurationResult.Error(networkResult.errorMessageText)
        }
    }

    object QueryValues {
        const val SOURCE_ID = "8"
        const val PRODUCT_ID = "1"
        const val DEFAULT_SPT = "1"
        const val IFRAME_SPT = "3"
    }
}
