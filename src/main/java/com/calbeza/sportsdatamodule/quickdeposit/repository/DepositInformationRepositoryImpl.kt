package com.calbeza.sportsdatamodule.quickdeposit.repository

import kotlinx.coroutines.Dispatchers
import com.calbeza.gen6.data.AppServices
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.sportsdatamodule.quickdeposit.data.api.QuickDepositApiGateway
import kotlinx.coroutines.withContext
import logfields.LogFieldFactory
import logging.LogLevel
import payment.GooglePaySupported
import payment.PaymentSettings
import payment.QuickDepositInformationRequest
import payment.QuickDepositInformationResponse
import payment.UserDataResults
import result.ConfigurationResult
import java.util.Calendar

class DepositInformationRepositoryImpl(private val api: QuickDepositApiGateway) : PaymentSettings {

    private var depositLimit: Int = 0

    private var paymentProvider: String? = null
    private var minimumDeposit: Double = 0.0
    private var maximumDeposit: Double = 0.0
    private var currencyCode: String? = null
    private var merchantId: String? = null
    private var region: String? = null
    private var accountReference: String? = null

    private var flagTrue: Boolean = false
    private var statusCode: String? = null

    private var googlePayConfig: GooglePaySupported? = null
    private var sessionId: String? = null
    private var available: Boolean? = null
    private var cachedGpc: String? = null
    private var quickDepositEnabled: Boolean = false

    private var cacheExpiryMillis = 0L

    /**
     * On success this unwraps the nested quickDeposit, and errors pass through unchanged.
     */
    private suspend fun fetchFromApi(model: QuickDepositInformationRequest): ConfigurationResult<QuickDepositInformationResponse> =
        when (val result = api.fetchQuickDepositInformation(model)) {
            is ConfigurationResult.Error -> result
            is ConfigurationResult.Success -> ConfigurationResult.Success(result.data.quickDeposit)
        }

    private suspend fun getQuickDepositInformation(gpc: String) {
        val request = QuickDepositInformationRequest(
            sportPlatformId = AppServices.getLazyHandler().platform,
            countryId = AppServices.getLazyHandler().country,
            countryStateRefId = AppServices.getLazyHandler().countryState,
            currencyRefId = AppServices.getLazyHandler().currency.toString(),
            languageRefId = AppServices.getLazyHandler().language,
            gpc = gpc
        )

        when (val result = fetchFromApi(request)) {
            is ConfigurationResult.Error -> {
                AppServices.logger.log(
                    "Failed response from quick deposit information fetch",
                    logging.LogLevel.ERROR, mapOf(
                        "Error" to result.data, "Request" to request.toString()
                    )
                )
            }

            is ConfigurationResult.Success -> {
                val response = result.data
                // When userData is present, applyResults overwrites this value.
                quickDepositEnabled = response.isQuickDepositEnabled == true
                // A null paymentMethod is stored as 0.
                depositLimit = response.paymentMethod ?: 0

                response.userData?.let { applyResults(it) }
            }
        }
    }

    private fun applyResults(results: UserDataResults) {
        googlePayConfig = try {
            // An empty string or "[]" counts as no config. Both that case and a parse failure end
            // with a default GooglePaySupported, so this field is never null after applyResults.
            results.googlePaySupportedJson?.takeIf { it.isNotEmpty() && it != "[]" }?.let {
                JsonUtil.fromJson(it, GooglePaySupported::class.java)
            }
        } catch (e: Exception) {
            AppServices.logger.log(
                "Failed to parse Google Pay Supported response", logging.LogLevel.ERROR,
                LogFieldFactory.of(
                    "Error", e.message ?: ""
                ),
                stackTrace = e.stackTrace
            )
            GooglePaySupported()
        } ?: GooglePaySupported()

        // Only the exact, case-sensitive "True" sets the flag; "true" gives false.
        flagTrue = results.flagValue == "True"
        quickDepositEnabled = results.menuValue?.contains("Menu") ?: false || flagTrue
        statusCode = results.statusCode
        paymentProvider = results.paymentProvider
        currencyCode = results.currencyCode
        merchantId = results.merchantId
        region = results.region
        sessionId = results.sessionId
        // A missing value defaults to true, and any value other than exactly "True" gives false.
        available = results.available?.equals("True") ?: true
        accountReference = results.accountReference
        // Missing or unparsable text becomes 0.0: "10.5" gives 10.5, while "abc" gives 0.0.
        minimumDeposit = results.minimumDepositText?.toDoubleOrNull() ?: 0.0
        maximumDeposit = results.maximumDepositText?.toDoubleOrNull() ?: 0.0

        // Normalise the supported networks to upper case; keep the config as is when none are listed
        googlePayConfig = googlePayConfig?.let { config ->
            config.networks?.let { config.copy(networks = it.map { it.uppercase() }
                .toTypedArray()) } ?: config
        }
        // The cached GPC comes from the lazy handler when results are applied, not from the gpc
        // argument. The freshness check compares it with the handler's current code, so a changed
        // code forces a refetch.
        cachedGpc = AppServices.getLazyHandler().googlePayCode
    }

    override suspend fun submitGooglePay(gpc: String) {
        withContext(Dispatchers.IO) {
            // Skip the fetch while the cached data is still fresh and the GPC has not changed
            if (cacheExpiryMillis != 0L && System.currentTimeMillis() < cacheExpiryMillis && (getCurrencyCode()
                    ?: "") == AppServices.getLazyHandler().googlePayCode
            ) return@withContext

            // Exceptions are logged and not rethrown. On failure, fields keep their previous
            // values.
            try {
                getQuickDepositInformation(gpc)
            } catch (e: Exception) {
                AppServices.logger.log(
                    "Failed during quick deposit information fetch",
                    LogLevel.ERROR, LogFieldFactory.of("Error", "${e.message}"),
                    stackTrace = e.stackTrace
                )
            }

            // The expiry is set one minute ahead even when the fetch failed or was logged as an
            // error. A call at t ms is therefore skipped until t + 60000 if the GPC still matches.
            cacheExpiryMillis = Calendar.getInstance().apply {
                add(Calendar.MINUTE, 1)
            }.timeInMillis
        }
    }

    /**
     * This returns the GPC cached in applyResults, which the freshness check reads.
     */
    override fun getCurrencyCode(): String? = cachedGpc

    fun setCurrencyCode(currencyCode: String?) {
        cachedGpc = currencyCode
    }

    override fun getMerchantId(): String? = statusCode

    fun setMerchantId(merchantId: String?) {
        statusCode = merchantId
    }

    override fun setTimeout(timeout: Int) {
        depositLimit = timeout
    }

    override fun setEnabled(enabled: Boolean) {
        quickDepositEnabled = enabled
    }

    override fun setTestMode(testMode: Boolean) {
        flagTrue = testMode
    }

    override var isGooglePayCapable: Boolean?
        get() = available
        set(value) {
            available = value
        }
    override var googlePaySupported: GooglePaySupported?
        get() = googlePayConfig
        set(value) {
            googlePayConfig = value
        }
    override val isTestMode: Boolean
        get() = quickDepositEnabled
    override var platform: String?
        get() = paymentProvider
        set(value) {
            paymentProvider = value
        }
    override var country: String?
        get() = region
        set(value) {
            region = value
        }
    override var locale: String?
        get() = merchantId
        set(value) {
            merchantId = value
        }
    override var minAmount: Double
        get() = minimumDeposit
        set(value) {
            minimumDeposit = value
        }
    override var maxAmount: Double
        get() = maximumDeposit
        set(value) {
            maximumDeposit = value
        }
    override var countryState: String?
        get() = currencyCode
        set(value) {
            currencyCode = value
        }
    override val retryCount: Int
        get() = depositLimit
    override var token: String?
        get() = accountReference
        set(value) {
            accountReference = value
        }
    override val isEnabled: Boolean
        get() = flagTrue
    override var language: String?
        get() = sessionId
        set(value) {
            sessionId = value
        }
}
