/*
 * Probes candidate domains in order on an IO coroutine and returns the first whose appconfigapi
 * endpoint answers with a success status. The result goes to the completion on the main
 * dispatcher, and is null if no domain answered. Each domain that failed before that point is
 * recorded with a timestamp and the given geolocation in a preferences object. That object comes
 * from a cache, else is parsed from stored JSON, else is created fresh. reportUnreachableDomains
 * later logs those records as one error entry and clears the list.
 */
package com.calbeza.geolocationmodule

import com.calbeza.core.network.okhttp3.AppCookieJar
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.TextFormatter
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import geolocation.LocationResult2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logfields.LogFieldFactory
import logging.LogLevel
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.Date

class ReachableDomainFinder {

    companion object {

        /**
         * Returns at once; the result arrives later through completion. An empty urls list gives
         * null and records nothing.
         */
        fun firstReachableDomain(
            geolocation: LocationResult2?,
            urls: List<String>,
            completion: (String?) -> Unit
        ) {
            CoroutineScope(Dispatchers.IO).launch {

                var firstReachableDomain: String? = null
                val failedDomains = mutableListOf<String>()
                // A new client for each call, with cookies kept in AppCookieJar.
                val httpClient =
                    OkHttpClient.Builder().cookieJar(AppCookieJar()).build()


                // Stops at the first success, so domains after it are neither tried nor recorded;
                // with [a, b, c] and only b reachable, a is recorded and b is returned.
                for (url in urls) {
                    if (isReachable(url, httpClient)) {
                        firstReachableDomain = url
                        break
                    } else {
                        failedDomains.add(url)
                    }
                }

                // The records are added to the object cached in additionalPrefs, so
                // reportUnreachableDomains sees them through the same cache.
                if (failedDomains.isNotEmpty()) {
                    // Cached preferences, else stored JSON, else a fresh instance
                    val key = ReachableDomainFinderPreferences::class.simpleName
                    // simpleName is null only for anonymous or local classes; in that case a
                    // fresh, uncached instance is used.
                    val prefs = if (key == null) {
                        ReachableDomainFinderPreferences::class.constructors.first().call()
                    } else {
                        // Caching the loaded object lets later calls in this process share it
                        // instead of parsing again.
                        UserPreferences.additionalPrefs[key] as ReachableDomainFinderPreferences? ?: run {
                            val stored = UserPreferences.userPreferences?.getString(key, null)
                            val loaded = if (stored != null) {
                                // Stored JSON that cannot be parsed is replaced by a fresh
                                // instance rather than failing the probe.
                                try {
                                    JsonUtil.fromStringWithType<ReachableDomainFinderPreferences>(
                                        stored,
                                        object : TypeToken<ReachableDomainFinderPreferences>() {}.type
                                    )
                                } catch (e: Exception) {
                                    ReachableDomainFinderPreferences::class.constructors.first().call()
                                }
                            } else {
                                ReachableDomainFinderPreferences::class.constructors.first().call()
                            }
                            UserPreferences.additionalPrefs[key] = loaded
                            loaded
                        }
                    }
                    val timestamp = TextFormatter.format(Date(), TextFormatter.DateFormat.YearMonthDayHoursMinsSeconds)
                    // Missing geolocation fields become null coordinates and empty country and
                    // state strings.
                    val failedDomainsLog = FailedDomainsLog(
                        timestamp,
                        failedDomains,
                        geolocation?.latitude,
                        geolocation?.longitude,
                        geolocation?.countryCode ?: "",
                        geolocation?.state ?: ""
                    )
                    prefs.failedDomains.add(failedDomainsLog)
                }

                withContext(Dispatchers.Main) {
                    completion(firstReachableDomain)
                }
            }
        }

        /**
         * Runs synchronously on the caller's thread, using the same cache, then stored JSON, then
         * new-instance lookup as firstReachableDomain.
         */
        fun reportUnreachableDomains() {
            // Cached preferences, else stored JSON, else a fresh instance
            val key = ReachableDomainFinderPreferences::class.simpleName
            val prefs = if (key == null) {
                ReachableDomainFinderPreferences::class.constructors.first().call()
            } else {
                UserPreferences.additionalPrefs[key] as ReachableDomainFinderPreferences? ?: run {
                    val stored = UserPreferences.userPreferences?.getString(key, null)
                    val loaded = if (stored != null) {
                        try {
                            JsonUtil.fromStringWithType<ReachableDomainFinderPreferences>(
                                stored,
                                object : TypeToken<ReachableDomainFinderPreferences>() {}.type
                            )
                        } catch (e: Exception) {
                            ReachableDomainFinderPreferences::class.constructors.first().call()
                        }
                    } else {
                        ReachableDomainFinderPreferences::class.constructors.first().call()
                    }
                    UserPreferences.additionalPrefs[key] = loaded
                    loaded
                }
            }
            val failedDomains = prefs.failedDomains

            if (failedDomains.isEmpty()) {
                return
            }

            // All records go into one pretty-printed JSON field, so one error entry covers every
            // failed probe since the last report.
            val json = GsonBuilder().setPrettyPrinting().create()
            val domainsJson = json.toJson(failedDomains)

            val fields = LogFieldFactory.create("Failed domains", domainsJson)
            GlobalState.logger.log("Unreachable domains", level = LogLevel.ERROR, metaData = fields)

            // Cleared after logging, so each record is reported once.
            prefs.failedDomains = mutableListOf()
        }

        /**
         * Probes the domain's appconfigapi path with a GET; "host" and "host/" both become
         * "host/appconfigapi/".
         */
        private fun isReachable(url: String, httpClient: OkHttpClient): Boolean {
            val fullUrl = if (!url.endsWith("/")) {
                "$url/appconfigapi/"
            } else {
                "${url}appconfigapi/"
            }
            val request = Request.Builder()
                .url(fullUrl)
                .build()

            // Any non-2xx response or IOException counts as unreachable; use closes the response
            // afterwards.
            return try {
                httpClient.newCall(request).execute().use { response ->
                    response.isSuccessful
                }
            } catch (e: IOException) {
                false
            }
        }
    }
}
