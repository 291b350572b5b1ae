/*
 * Fetches PIN validation rules with a POST request, stores them on a cached LoginPreferences
 * object and reports the outcome to PasscodeCallback delegates. requestPinRules resolves the
 * preferences first (in-memory map, then stored JSON, then a default instance) and reports success
 * at once, with no request, when rules are already present. Response bytes go to decodeRules,
 * which parses and stores the rules; error messages go to reportRulesError. Both look up the same
 * additionalPrefs entry, so the rules land on the instance later lookups return.
 */
package com.calbeza.loginmodule

import android.content.SharedPreferences
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken
import logging.LogLevel
import delegation.Delegable
import delegation.DelegateList
import network.ErrorReporter

class PinRulesManager: Delegable<PasscodeCallback> {

    private val delegateList = DelegateList<PasscodeCallback>()

    fun requestPinRules() {
        // simpleName is null only for anonymous or local classes; in that case a default instance
        // is built and not cached.
        val preferencesKey = LoginPreferences::class.simpleName
        val storedPreferences: Serializable2? = if (preferencesKey == null) {
            // Builds a default by calling the first declared constructor with no arguments through
            // reflection.
            LoginPreferences::class.constructors.first().call()
        } else {
            val cachedPreferences = UserPreferences.additionalPrefs[preferencesKey]
            if (cachedPreferences != null) {
                cachedPreferences as LoginPreferences
            } else {
                val sharedPreferences: SharedPreferences? = UserPreferences.userPreferences
                val json = sharedPreferences?.getString(preferencesKey, null)
                // A missing entry and JSON that throws while parsing both fall back to a default
                // instance rather than stopping the request.
                val loadedPreferences: Serializable2 = if (json != null) {
                    try {
                        JsonUtil.fromStringWithType<LoginPreferences>(json, object : TypeToken<LoginPreferences>() {}.type)
                    } catch (e: Exception) {
                        LoginPreferences::class.constructors.first().call()
                    }
                } else {
                    LoginPreferences::class.constructors.first().call()
                }
                // Caching here lets decodeRules later find and mutate this same object instead of
                // reloading it.
                UserPreferences.additionalPrefs[preferencesKey] = loadedPreferences
                loadedPreferences
            }
        }

        // If for some reason we already have PIN rules, ignore this request
        if ((storedPreferences as LoginPreferences).pinRules != null) {
            // This success path runs synchronously, before requestPinRules returns, so only
            // delegates added beforehand hear it.
            for (delegate in delegateList.delegates) {
                delegate.onSuccess()
            }
            return
        }

        val pinRulesRequest = HttpLoader.RequestOptions().apply {
            contentType = HttpLoader.ContentType.TEXT_JSON
            method = HttpLoader.HttpMethod.POST
            timeout = 15000

            // The body is only set when both a token and a device id are available
            SessionManager.instance.authToken?.let { safeToken ->
                SessionManager.instance.deviceId?.let { safeId ->
                    data =
                    """{"StandardAuthenticationToken":"$safeToken","DeviceId":"$safeId","AuthenticationMethod":"Pin"}"""
                }
            }
        }

        // Sends to the base URL joined with the rules path; the loader carries both outcome
        // handlers set below.
        ErrorReporter.sendRequest(
            GlobalState.getBaseUrl(),
            "/moswrapperapi/pinvalidationrules",
            HttpLoader().apply {
                // handleRulesError refers to decodeRules, so the response body is parsed there
                // despite the name.
                bytesCallback = handleRulesError
                errorMessageCallback = onRulesError
            },
            pinRulesRequest
        )
    }

    /**
     * Decodes the body as UTF-8 JSON into MosPinRules, repeats the preferences lookup from
     * requestPinRules and sets pinRules on the result. Notification sits inside the try, so an
     * exception thrown by a delegate's onSuccess is also caught, logged with the raw body and
     * answered with onFailure to every delegate.
     */
    private fun decodeRules(data: ByteArray) {
        try {
            val pinRules = JsonUtil.fromString(
                data.toString(charset = Charsets.UTF_8),
                MosPinRules::class.java
            )

            val preferencesKey = LoginPreferences::class.simpleName
            val storedPreferences: Serializable2? = if (preferencesKey == null) {
                LoginPreferences::class.constructors.first().call()
            } else {
                val cachedPreferences = UserPreferences.additionalPrefs[preferencesKey]
                if (cachedPreferences != null) {
                    cachedPreferences as LoginPreferences
                } else {
                    val sharedPreferences: SharedPreferences? = UserPreferences.userPreferences
                    val json = sharedPreferences?.getString(preferencesKey, null)
                    val loadedPreferences: Serializable2 = if (json != null) {
                        try {
                            JsonUtil.fromStringWithType<LoginPreferences>(json, object : TypeToken<LoginPreferences>() {}.type)
                        } catch (e: Exception) {
                            LoginPreferences::class.constructors.first().call()
                        }
                    } else {
                        LoginPreferences::class.constructors.first().call()
                    }
                    UserPreferences.additionalPrefs[preferencesKey] = loadedPreferences
                    loadedPreferences
                }
            }

            (storedPreferences as LoginPreferences).pinRules = pinRules

            for (delegate in delegateList.delegates) {
                delegate.onSuccess()
            }
        }

        catch (e: Exception) {
            // Parsing error in MOS response
            GlobalState.logger.log("Failed to decode pin rules from MOS", LogLevel.ERROR, mapOf(
                "Error" to (e.message ?: ""),
                "Data" to data.toString(charset = Charsets.UTF_8)
            ))

            for (delegate in delegateList.delegates) {
                delegate.onFailure()
            }
        }

    }

    /**
     * Called with the loader's error text; logs it and reports failure to each delegate without
     * retrying.
     */
    private fun reportRulesError(msg: String) {
        GlobalState.logger.log("Failed to get a response from MOS for the pin validation rules", LogLevel.ERROR,
            mapOf("Error" to msg))

        for (delegate in delegateList.delegates) {
            delegate.onFailure()
        }
    }

    /**
     * Bound references to the private handlers, handed to each HttpLoader that requestPinRules
     * creates.
     */
    private val onRulesError = ::reportRulesError

    private val handleRulesError = ::decodeRules

    override fun addDelegate(delegate: PasscodeCallback) {
        delegateList.addDelegate(delegate)
    }

    override fun removeDelegate(delegate: PasscodeCallback) {
        delegateList.removeDelegate(delegate)
    }

    override fun getDelegates(): ArrayList<PasscodeCallback> = delegateList.delegates

}
