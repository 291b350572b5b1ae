/*
 * Runs a single process-wide ThreatMetrix profiling session, using parameters fetched from the
 * members deposit-information endpoint. getInstance creates the profiler once and stores a weak
 * application context plus, when given one, the creating Activity. loadDepositInformation then
 * sends a GET request. Its byte callback parses the response, keeps the GUID, and configures and
 * starts TMXProfiling with it. A failed request, missing parameters or a parse exception is only
 * logged. The profiling outcome is reported through logProfilingResult, and the GUID can later be
 * replaced with updateThreatMetrixGUID.
 */
package com.calbeza.quickdepositmodule

import android.app.Activity
import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.util.JsonUtil
import com.lexisnexisrisk.threatmetrix.TMXConfig
import com.lexisnexisrisk.threatmetrix.TMXProfiling
import com.lexisnexisrisk.threatmetrix.TMXProfilingHandle
import com.lexisnexisrisk.threatmetrix.TMXProfilingOptions
import com.lexisnexisrisk.threatmetrix.TMXStatusCode
import java.lang.ref.WeakReference
import logfields.LogFieldFactory
import logging.EntryType
import logging.LogLevel

/**
 * The constructor is private, so instances come only from getInstance; one profiler holds the
 * stored context and GUID for the process.
 */
class ThreatMetrixProfiler private constructor() {

    /**
     * Both references are weak, so the singleton does not keep the context or activity alive, and
     * either may read as null later.
     */
    private var contextRef: WeakReference<Context>? = null
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Null until a response carries all three parameters or updateThreatMetrixGUID is called.
     */
    var threatMetrixGUID: String? = null
        private set

    private fun storeContext(context: Context) {
        this.contextRef = WeakReference(context.applicationContext)
        // The activity the profiler was made in (the app's one activity) is the one TMX watches.
        this.activityRef = (context as? Activity)?.let { WeakReference(it) }
    }

    private fun getAppContext(): Context? {
        return contextRef?.get()
    }

    private fun loaderCompleteDepositInformation(data: ByteArray) {
        try {
            // Decodes the bytes with the platform default charset before JSON parsing; a parse
            // failure falls to the catch below and is only logged.
            val jsonString = String(data)
            val response =
                JsonUtil.fromString(jsonString, DepositInformationResponse::class.java)

            val threatMetrixGUID = response.threatMetrixGUID
            val threatMetrixURL = response.threatMetrixURL
            val threatMetrixOrgID = response.threatMetrixOrgID

            // All three values are required. If any is null, no session is started and the stored
            // GUID is left unchanged, while the missing fields are logged as empty strings.
            if (threatMetrixGUID == null || threatMetrixURL == null || threatMetrixOrgID == null) {
                GlobalState.logger.log(
                    "Error with Threat Metrix Parameters", LogLevel.ERROR, mapOf(
                        "ThreatMetrix Org ID" to threatMetrixOrgID.orEmpty(),
                        "ThreatMetrix URL" to threatMetrixURL.orEmpty(),
                        "ThreatMetrix GUID" to threatMetrixGUID.orEmpty()
                    )
                )
                return
            } else {
                this.threatMetrixGUID = threatMetrixGUID

                val context = getAppContext();

                if (context == null) {
                    GlobalState.logger.log(
                        "Context is null when initialising TMXconfig", LogLevel.ERROR
                    )
                }

                val tmxConfig = TMXConfig()
                    .setOrgId(threatMetrixOrgID)
                    .setFPServer(threatMetrixURL)
                    .setRegisterForLocationServices(false)
                    .setContext(context)

                // The GUID from the response is used as the TMX session ID, so the Session ID in
                // later log lines matches it.
                val profilingOptions = TMXProfilingOptions()
                    .setSessionID(threatMetrixGUID)
                    .setTMXBehavioSecRunningActivity(activityRef?.get())

                // init runs before profile on each successful response, and the profiling callback
                // hands its result to logProfilingResult.
                TMXProfiling.getInstance().init(tmxConfig)
                TMXProfiling.getInstance().profile(profilingOptions) { result ->
                    logProfilingResult(result)
                }
            }

        } catch (e: Exception) {
            GlobalState.logger.log(
                "Failed to decode DepositInformation response",
                LogLevel.ERROR,
                LogFieldFactory.of("Error", e.toString())
            )
        }
    }

    private fun loaderCompleteDepositInformationError(error: String) {
        GlobalState.logger.log(
            "Failed to load the depositinformationapi",
            LogLevel.ERROR,
            LogFieldFactory.of("Error", error),
            entryType = EntryType.QUICK_DEPOSIT_ENTRY
        )
    }

    fun loadDepositInformation() {
        val request = HttpLoader.RequestOptions()
        request.method = HttpLoader.HttpMethod.GET

        val http = HttpLoader()

        http.bytesCallback = this::loaderCompleteDepositInformation
        http.errorMessageCallback = this::loaderCompleteDepositInformationError

        // Builds the members host by replacing every case-sensitive occurrence of "www" in the
        // base URL with "members".
        val membersUrl = GlobalState.getBaseUrl()
            .replace("www", "members", false)

        val cid = GlobalState.user.countryId
        val csid = GlobalState.user.countryStateId
        val pltid = GlobalState.user.platformId
        val pmid = "1"

        // The current user's country, state and platform IDs go in as query parameters; pmid is
        // fixed.
        val url =
            "$membersUrl/depositinformationapi/enableprofiling?cid=$cid&csid=$csid&pltid=$pltid&pmid=$pmid"

        http.executeRequest(url, request)
    }

    fun updateThreatMetrixGUID(threatMetrixGUID: String) {
        this.threatMetrixGUID = threatMetrixGUID
    }

    companion object {
        @Volatile
        private var instance: ThreatMetrixProfiler? = null

        @JvmStatic
        fun logProfilingResult(result: TMXProfilingHandle.Result?) {
            // A null result has a null status, which is not TMX_OK, so it is logged as an error
            // with empty status and session fields.
            if (result?.status != TMXStatusCode.TMX_OK) {
                GlobalState.logger.log(
                    "Error running threat metrix check",
                    LogLevel.ERROR,
                    mapOf(
                        "Status code" to ((result?.status?.name) ?: ""),
                        "Session ID" to (result?.sessionID ?: "")
                    )
                )
            } else {
                GlobalState.logger.log(
                    "Threat Metrix Finished With Result",
                    LogLevel.INFO,
                    mapOf(
                        "ThreatMetrixS status" to ((result?.status?.name ?: "")),
                        "Session ID" to (result?.sessionID ?: "")
                    ),
                    entryType = EntryType.GENERAL_ENTRY
                )
            }

        }

        fun getInstance(context: Context): ThreatMetrixProfiler {
            // Double-checked locking on the companion object: only the first caller's context is
            // stored, and contexts passed on later calls are ignored.
            return instance ?: synchronized(this) {
                instance ?: ThreatMetrixProfiler().also {
                    it.storeContext(context)
                    instance = it
                }
            }
        }
    }
}
