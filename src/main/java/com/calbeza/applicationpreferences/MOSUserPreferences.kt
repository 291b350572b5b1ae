/*
 * Fetches a message count and a sports-offers flag from the MOS wrapper endpoint and stores them
 * on a serializable preferences object. getMosUserData takes a file-wide mutex and sets byte and
 * error callbacks on the one shared HttpLoader. It then starts a GET and suspends until a callback
 * resumes it. parseUserData decodes the bytes, updates the fields, clears the callbacks and
 * resumes the caller. Because the callbacks live on a shared client, requests run one at a time
 * under the lock.
 */
package com.calbeza.applicationpreferences

import kotlinx.coroutines.Dispatchers
import logging.LogLevel
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.QueryString
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.Serializable2
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

// Only one MOS user data request may hold the shared client's callbacks at a time.
private val mosRequestLock = Mutex()

@Suppress("PropertyName")
class MOSUserPreferences : Serializable2 {

    private var timestamp: Long = 0L

    var accountId: String? = null
    var enabled = false
    var locale: String? = null
    var balance: Double = 0.0
    var bonusBalance: Double = 0.0
    var messageCount: Int = 0
    var displaySportsMyOffers = false
    var nickname: String? = null

    var email: String? = null
    var phone: String? = null
    var address: String? = null
    var vip = false
    var language: String? = null
    var userSettings: Any? = null
    var title: String? = null
    var signedIn: Boolean? = null

    override fun serialize(): String {
        return JsonUtil.toJson(this)
    }

    /**
     * Parses the MOS user data response.
     *
     * @param data The raw response data.
     * @param continuation Resumed once parsing has finished, whether it succeeded or not.
     */
    private fun parseUserData(data: ByteArray, continuation: CancellableContinuation<Unit>) {
        try {
            // Malformed or non-UTF-8-decodable JSON throws before any field is assigned, so the
            // catch below leaves every field unchanged.
            val payload = JsonUtil.fromString(String(data, Charsets.UTF_8), MOSPayload::class.java)
            // If Response or UserDataResults is absent, both fields keep their previous values.
            payload.Response?.UserDataResults?.let { userDataResults ->
                displaySportsMyOffers = userDataResults.DisplaySportsMyOffers == "True"
                // A missing or non-numeric count such as "12a" becomes 0. The flag above is true
                // only for the exact text "True", so "true" gives false.
                messageCount = userDataResults.MessageCount?.toIntOrNull() ?: 0
            }
        } catch (e: Exception) {
            GlobalState.logger.log(
                "Failed to parse MOS response",
                LogLevel.ERROR,
                mapOf("Error" to (e.message ?: ""), "Data" to String(data, Charsets.UTF_8)),
                stackTrace = e.stackTrace
            )
        } finally {
            // Runs on success and failure alike, so the next request starts with no stale
            // callbacks and the suspended caller is resumed, which lets the lock go.
            NetworkClientHolder.getClient().bytesCallback = null
            NetworkClientHolder.getClient().errorMessageCallback = null
            continuation.resume(Unit)
        }
    }

    /**
     * Suspends and fetches user data from the MOS endpoint.
     */
    suspend fun getMosUserData() = withContext(Dispatchers.IO) {
        // The lock stays held until the continuation resumes or is cancelled, so it covers the
        // whole request.
        mosRequestLock.withLock {
        suspendCancellableCoroutine<Unit> { continuation ->
            val url =
                "${GlobalState.getBaseUrl()}/moswrapperapi/v2getuserdata"

            NetworkClientHolder.getClient().logListener = null
            NetworkClientHolder.getClient().bytesCallback = { data ->
                parseUserData(data, continuation)
            }
            // A failed request is only logged and resumed, and the stored fields keep their
            // earlier values.
            NetworkClientHolder.getClient().errorMessageCallback = { error ->
                GlobalState.logger.log(
                    "Failed response from URL", LogLevel.ERROR, mapOf(
                        "url" to url,
                        "Error" to error,
                        "ua" to "MessageCount,DisplaySportsMyOffers",
                        "PlatformID" to GlobalState.user.platformId,
                        "CountryCode" to GlobalState.user.countryCode
                    )
                )
                continuation.resume(Unit)
            }
            // On cancellation the callbacks are detached so they no longer point at this request's
            // continuation.
            continuation.invokeOnCancellation {
                NetworkClientHolder.getClient().bytesCallback = null
                NetworkClientHolder.getClient().errorMessageCallback = null
            }

            val options = HttpLoader.RequestOptions().apply {
                method = HttpLoader.HttpMethod.GET
                urlVariables = QueryString().apply {
                    put("ua", "MessageCount,DisplaySportsMyOffers")
                    put("p", GlobalState.user.platformId)
                    put("ci", GlobalState.user.countryCode)
                }
                timeout = 15000
            }

            // The callbacks must already be set here, since the response is delivered only through
            // them.
            NetworkClientHolder.getClient().executeRequest(url, options)
        }
        }
    }
}
