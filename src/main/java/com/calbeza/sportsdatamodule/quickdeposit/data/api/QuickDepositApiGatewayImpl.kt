/*
 * Builds a GET request for quick deposit information from the request model and the global session
 * state, sends it through RequestExecutor, and deserializes the body with JsonSerializer. Network
 * failures and deserialization failures both become ConfigurationResult.Error carrying their
 * message, so callers handle one result type. The spt value and the host are read from GlobalState
 * on every call.
 */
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
import payment.QuickDepositInformationResponse
import result.ConfigurationResult

class QuickDepositApiGatewayImpl(
    private val networkClient: RequestExecutor,
    private val jsonClient: JsonSerializer
) : QuickDepositApiGateway {

    override suspend fun fetchQuickDepositInformation(
        model: QuickDepositInformationRequest
    ): ConfigurationResult<QuickDepositInformationResponse> {
        // spt is "3" only when the session flag is exactly "1". A null session or any other value
        // gives "1".
        val spt = if (GlobalState.session
                ?.get(ConfigKey.QuickDepositIframeEnabled) == "1"
        ) QueryValues.IFRAME_SPT else QueryValues.DEFAULT_SPT

        // Missing model fields are sent as empty strings, so every parameter always appears, in
        // this order.
        val queryList = listOf(
            "source" to QueryValues.SOURCE_ID,
            "pltid" to (model.platformId ?: ""),
            "prdid" to QueryValues.PRODUCT_ID,
            "cid" to (model.countryId ?: ""),
            "csid" to (model.countryStateId ?: ""),
            "ci" to (model.currencyId ?: ""),
            "lid" to (model.languageId ?: ""),
            "spt" to spt,
            "gpc" to (model.googlePayCapable ?: "")
        )

        val request = HttpRequest(
            path = QuickDepositEndpoints.ENDPOINT_PATH,
            params = queryList,
            method = HttpMethod.GET,
            baseAddress = GlobalState.getBaseUrl().replace("www", "members", false)
        )

        return when (val networkResult = networkClient.execute(request)) {
            is NetworkResult.Success -> {
                // The body bytes are decoded as UTF-8 before they are handed to the typed
                // deserializer.
                val rawJson = networkResult.response.toString(Charsets.UTF_8)
                val outcome = jsonClient.deserializeTyped(
                    rawJson,
                    QuickDepositInformationResponse::class.java
                )

                when (outcome) {
                    is DeserializationResult.Success ->
                        ConfigurationResult.Success(outcome.deserializedResponse)

                    is DeserializationResult.Error ->
                        ConfigurationResult.Error(outcome.errorMessage)
                }
            }

            is NetworkResult.Error ->
                ConfigurationResult.Error(networkResult.errorMessage)
        }
    }

    /**
     * Fixed query values. spt picks DEFAULT_SPT or IFRAME_SPT depending on the session flag.
     */
    object QueryValues {
        const val SOURCE_ID = "8"
        const val PRODUCT_ID = "1"
        const val DEFAULT_SPT = "1"
        const val IFRAME_SPT = "3"
    }
}
