/*
 * Fetches quick-deposit and Google Pay settings from the API, keeps them in mutable fields, and
 * exposes them through the PaymentSettings properties. submitGooglePay is the entry point: on
 * Dispatchers.IO it builds a request from GlobalState.lazyHandlerTwo, calls the gateway, and on
 * success copies response and user-data values into the fields through applyResults. A one-minute
 * expiry, together with a comparison of the cached token against PaymentService.instance.token,
 * decides whether a call is skipped. The property accessors read and write those same fields, so
 * values set by callers can be overwritten by the next successful fetch.
 */
package com.calbeza.sportsdatamodule.quickdeposit.repository

import kotlinx.coroutines.Dispatchers
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.sportsdatamodule.quickdeposit.data.api.QuickDepositApiGateway
import kotlinx.coroutines.withContext
import logfields.LogFieldFactory
import logging.LogLevel
import payment.GooglePaySupported
import payment.PaymentSettings
import payment.QuickDepositInformationRequest
import payment.QuickDepositInformationResponse
import app.userdata.UserDataResultsEntity
import googlepay.PaymentService
import result.ConfigurationResult
import java.util.Calendar

class DepositInformationRepositoryImpl(private val api: QuickDepositApiGateway) : PaymentSettings {

    private var depositLimit: Int = 0

    private var paymentProvider: String? = null
    private var minimumDeposit: Double = 0.0
    private var maximumDeposit: Double = 0.0
    private var threeDSecureUrl: String? = null
    private var threeDSecureGuid: String? = null
    private var region: String? = null
    private var accountReference: String? = null

    private var flagTrue: Boolean = false
    private var statusCode: String? = null

    private var googlePayConfig: GooglePaySupported? = null
    private var sessionId: String? = null
    private var available: Boolean? = null
    private var cachedGpc: String? = null
    private var quickDepositEnabled: Boolean = false

    /**
     * Zero means nothing has been fetched yet, which makes the first submitGooglePay call always
     * go to the API.
     */
    private var cacheExpiryMillis = 0L

    /**
     * Errors are passed through unchanged, and a success is rewrapped in a new Success holding the
     * same value.
     */
    private suspend fun fetchFromApi(model: QuickDepositInformationRequest): ConfigurationResult<QuickDepositInformationResponse> =
        when (val result = api.fetchQuickDepositInformation(model)) {
            is ConfigurationResult.Error -> result
            is ConfigurationResult.Success -> ConfigurationResult.Success(result.value)
        }

    private suspend fun getQuickDepositInformation(gpc: String) {
        val request = QuickDepositInformationRequest(
            platformId = GlobalState.lazyHandlerTwo.platformId,
            countryId = GlobalState.lazyHandlerTwo.countryId,
            countryStateId = GlobalState.lazyHandlerTwo.countryStateId,
            currencyId = GlobalState.lazyHandlerTwo.currencyId.toString(),
            languageId = GlobalState.lazyHandlerTwo.languageId,
            googlePayCapable = gpc
        )

        // On error only a log entry is written, so every field keeps its previous value.
        when (val result = fetchFromApi(request)) {
            is ConfigurationResult.Error -> {
                GlobalState.logger.log(
                    "Failed response from quick deposit information fetch",
                    logging.LogLevel.ERROR, mapOf(
                        "Error" to result.message, "Request" to request.toString()
                    )
                )
            }

            is ConfigurationResult.Success -> {
                val response = result.value
                // A null flag counts as disabled, and applyResults may set this field again when
                // user data is present.
                quickDepositEnabled = response.quickDepositEnabled == true
                // A missing id becomes 0, and that value is what retryCount later returns.
                depositLimit = response.paymentMethodID ?: 0

                response.userDataResults?.let { applyResults(it) }
            }
        }
    }

    private fun applyResults(results: UserDataResultsEntity) {
        googlePayConfig = try {
            // An empty string or "[]" is treated like null, so the elvis below replaces it with a
            // default GooglePaySupported.
            results.googlePaySupported?.takeIf { it.isNotEmpty() && it != "[]" }?.let {
                JsonUtil.fromString(it, GooglePaySupported::class.java)
            }
        } catch (e: Exception) {
            GlobalState.logger.log(
                "Failed to parse Google Pay Supported response", logging.LogLevel.ERROR,
                LogFieldFactory.of(
                    "Error", e.message ?: ""
                ),
                stackTrace = e.stackTrace
            )
            // A parse failure also falls back to a default instance, so googlePayConfig is never
            // null once this method has run.
            GooglePaySupported()
        } ?: GooglePaySupported()

        flagTrue = results.googlePayIsDefault == "True"
        // The elvis binds tighter than ||, so this reads (contains "Menu" or false) || flagTrue.
        // For example, "Card" with googlePayIsDefault "True" gives true.
        quickDepositEnabled = results.quickDepositSupported?.contains("Menu") ?: false || flagTrue
        statusCode = results.googlePayCredentials
        paymentProvider = results.last4CardDigits
        threeDSecureUrl = results.threeDSecure2Url
        threeDSecureGuid = results.threeDSecure2TrackingGuid
        region = results.threeDS2CardTypeDescription
        sessionId = results.allowedCVVSize
        // A missing value defaults to true, and any other string than exactly "True" gives false.
        available = results.displayCVV?.equals("True") ?: true
        accountReference = results.membersHostUrl
        // Unparseable or missing amounts become 0.0, for example "abc" gives 0.0 and "10.5" gives
        // 10.5.
        minimumDeposit = results.googlePayDepositMinimum?.toDoubleOrNull() ?: 0.0
        maximumDeposit = results.minimumQuickDepositAmount?.toDoubleOrNull() ?: 0.0

        // Normalise the supported networks to upper case; keep the config as is when none are listed
        googlePayConfig = googlePayConfig?.let { config ->
            config.PaymentNetworks?.let { config.copy(PaymentNetworks = it.map { it.uppercase() }
                .toTypedArray()) } ?: config
        }
        // Storing the current token here is what lets the freshness check in submitGooglePay match
        // on the next call. It is only updated when the response carries user data.
        cachedGpc = PaymentService.instance.token
    }

    override suspend fun submitGooglePay(gpc: String) {
        withContext(Dispatchers.IO) {
            // Skip the fetch while the cached data is still fresh and the GPC has not changed
            if (cacheExpiryMillis != 0L && System.currentTimeMillis() < cacheExpiryMillis && (currencyCode
                    ?: "") == PaymentService.instance.token
            ) return@withContext

            // Exceptions are logged and not rethrown, so callers cannot tell success from failure.
            try {
                getQuickDepositInformation(gpc)
            } catch (e: Exception) {
                GlobalState.logger.log(
                    "Failed during quick deposit information fetch",
                    LogLevel.ERROR, LogFieldFactory.of("Error", "${e.message}"),
                    stackTrace = e.stackTrace
                )
            }

            // The expiry is reset even after an error or exception, for example from a current
            // time of 1,000,000 ms to 1,060,000 ms, which throttles retries to one per minute.
            cacheExpiryMillis = Calendar.getInstance().apply {
                add(Calendar.MINUTE, 1)
            }.timeInMillis
        }
    }

    override val currencyCode: String? get() = cachedGpc

    fun setCurrencyCode(currencyCode: String?) {
        cachedGpc = currencyCode
    }

    override val merchantId: String? get() = statusCode

    fun setMerchantId(merchantId: String?) {
        statusCode = merchantId
    }

    override fun setTimeout(timeout: Int) {
        depositLimit = timeout
    }

    override var googlePayCapable: Boolean?
        get() = available
        set(value) {
            available = value
        }
    override var googlePaySupported: GooglePaySupported?
        get() = googlePayConfig
        set(value) {
            googlePayConfig = value
        }
    /**
     * The getter reads quickDepositEnabled, but the setter writes flagTrue, so a value written
     * here is not what this getter returns.
     */
    override var isTestMode: Boolean
        get() = quickDepositEnabled
        set(testMode) {
            flagTrue = testMode
        }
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
        get() = threeDSecureGuid
        set(value) {
            threeDSecureGuid = value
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
        get() = threeDSecureUrl
        set(value) {
            threeDSecureUrl = value
        }
    /**
     * Read-only here, and it can be changed only through setTimeout or a successful fetch.
     */
    override val retryCount: Int
        get() = depositLimit
    override var token: String?
        get() = accountReference
        set(value) {
            accountReference = value
        }
    /**
     * The getter reads flagTrue, but the setter writes quickDepositEnabled, which the isTestMode
     * getter returns.
     */
    override var isEnabled: Boolean
        get() = flagTrue
        set(enabled) {
            quickDepositEnabled = enabled
        }
    override var language: String?
        get() = sessionId
        set(value) {
            sessionId = value
        }
}
