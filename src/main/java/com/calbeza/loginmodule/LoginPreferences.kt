/*
 * Caches the authentication methods returned by a POST endpoint, together with their expiry and
 * the country they were fetched for, and serializes itself as JSON. fetchAuthMethods first drops
 * the cache when it is expired or when the global country has changed. It then takes one of three
 * paths. With an empty cache and a session token, it posts the country data. Without a token, it
 * retries through a 15-second countdown timer up to maxRetries times. With a valid cache and a
 * token, it calls the callback at once. A successful response stores the methods, sets the expiry
 * one month ahead, records the country and then runs the callback; failures are only logged.
 */
package com.calbeza.loginmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.util.CountdownTimer
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.cookies.CookieStoreManager
import logging.LogLevel
import java.util.Calendar

public class LoginPreferences: Serializable2 {

    /**
     * Epoch milliseconds after which the cached methods are stale; null counts as stale.
     */
    var expiresAt: Long? = null
    var authenticationMethods: Array<String>? = null
    var pinRules: MosPinRules? = null
    var selectedMethod: String? = null
    var countryCode: String? = null
    var countryStateId: String? = null
    var passcodeRequired = false
    var pinAttempts: Int = 0
    var attemptCount: Int = 0
    private var retryCount: Int = 0
    /**
     * With 4, at most four retry timers are started; the next pass without a token logs an error
     * instead.
     */
    private val maxRetries: Int = 4
    var enabled = true

    /**
     * Clears only the cached response fields; passcodeRequired, pinAttempts, attemptCount,
     * retryCount and enabled keep their values.
     */
    fun clearSession() {
        authenticationMethods = null
        selectedMethod = null
        pinRules = null
        expiresAt = null
        countryCode = null
        countryStateId = null
    }

    /**
     * A null token fails the == true comparison, so both null and empty give false.
     */
    private fun hasPstkCookie(): Boolean {
        return CookieStoreManager.getInstance().getSessionToken()
            ?.isNotEmpty() == true
    }

    fun fetchAuthMethods(callback: () -> Unit) {
        // Cached methods are dropped once expired or when the country has changed.
        if (authenticationMethods != null) {
            val now = Calendar.getInstance().timeInMillis
            // The comparison is strict, so an expiry equal to now already counts as stale.
            val stillFresh = expiresAt?.let { it > now } ?: false
            val sameCountry = countryCode == GlobalState.lazyHandlerTwo.countryCode
            if (!stillFresh || !sameCountry) {
                clearSession()
            }
        }

        // The request is sent only when the cache is empty after the staleness check and a token
        // exists.
        if (authenticationMethods == null && hasPstkCookie()) {
            val opts = HttpLoader.RequestOptions()
            opts.contentType = HttpLoader.ContentType.TEXT_JSON
            opts.method = HttpLoader.HttpMethod.POST
            // Values are inserted as raw text without JSON escaping, and a null value is sent as
            // the text null.
            opts.data =
                "{\"CountryCode\":\"${GlobalState.lazyHandlerTwo.countryCode}\",\"CountryStateId\":\"${GlobalState.lazyHandlerTwo.countryStateId}\"}"

            val authCall = HttpLoader()
            authCall.executeRequest(
                "${GlobalState.getBaseUrl()}/moswrapperapi/authenticationmethods",
                opts
            )

            authCall.bytesCallback = { data -> onAuthMethodsResponse(callback, opts, data) }
            // The error path only logs; the caller's callback is not run.
            authCall.errorMessageCallback = { message ->
                onAuthResponseError(opts, this, message)
            }

        } else {
            // This branch is reached with a cached list or without a token, and a missing token
            // waits even when a cached list exists.
            if (!hasPstkCookie()) {
                GlobalState.logger.log(
                    "PSTK cookie not available, scheduling retry in 15 seconds",
                    LogLevel.INFO
                )
                val timer = CountdownTimer(15f)
                // When the timer fires, fetchAuthMethods is re-entered, so the staleness check
                // runs again.
                timer.onFinished = { onRefreshResult(callback) }
                // A retryCount of 0 to 3 starts a timer; at 4 the error is logged and the callback
                // never runs.
                if (retryCount < maxRetries) {
                    retryCount++
                    timer.start(null)
                } else {
                    GlobalState.logger.log(
                        "Failed to get a PSTK so we could hit moswrapperapi/authenticationmethods",
                        LogLevel.ERROR,
                        mapOf(
                            "Retry limit" to "$maxRetries",
                            "AuthTypes" to "${authenticationMethods}"
                        )
                    )
                }
            } else {
                // The cache is still valid and a token exists, so the callback runs synchronously
                // with no request.
                callback()
            }
        }
    }

    private fun onAuthResponseError(
        opts: HttpLoader.RequestOptions,
        loginPreferences: LoginPreferences,
        message: String
    ) {
        GlobalState.logger.log(
            "Failed to get response from MOSWrapperAPI",
            LogLevel.ERROR,
            mapOf(
                "Error" to message,
                "Data" to (opts.data ?:""),
                "AuthTypes" to "${loginPreferences.authenticationMethods}",
                "PSTK cookie" to hasPstkCookie().toString()))
    }

    private fun onAuthMethodsResponse(callback: () -> Unit, opts: HttpLoader.RequestOptions, data: ByteArray) {
        try {
            val response = JsonUtil.fromString(data.decodeToString(), AuthTypesResponse::class.java)
            authenticationMethods = response.AuthenticationMethods
            // Calendar adds one calendar month, for example from January 31 to the last day of
            // February.
            val ts = Calendar.getInstance().apply { add(Calendar.MONTH, 1) }.timeInMillis
            expiresAt = ts
            // Records the country the list belongs to, so a later country change forces a refetch.
            countryCode = GlobalState.lazyHandlerTwo.countryCode
            countryStateId = GlobalState.lazyHandlerTwo.countryStateId
            callback()
        } catch (error: Exception) {
            GlobalState.logger.log(
                "Failed to decode response from MOSWrapperAPI",
                LogLevel.ERROR,
                mapOf(
                    "Error" to (error.message ?: ""),
                    "Message data" to data.decodeToString(),
                    "Options data" to (opts.data ?: "")))
        }
    }

    private fun onRefreshResult(callback: () -> Unit) {
        fetchAuthMethods(callback)
    }

    override fun serialize(): String { return JsonUtil.toJson(this) }

}
