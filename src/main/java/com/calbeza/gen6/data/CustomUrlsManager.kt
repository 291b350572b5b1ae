/*
 * Downloads custom page entries and matches callers' page data against them. requestCustomUrls
 * fetches the list, and the response bytes pass through onResponse to parseResponse, which appends
 * entries and answers queued delegates. The companion holds the shared state: entries, waiting
 * delegates, and a loading flag that both register and requestCustomUrls check.
 */
package com.calbeza.gen6.data

import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.UserAgent
import com.calbeza.gen6.util.JsonUtil
import com.google.gson.JsonSyntaxException
import logging.LogLevel
import renronia.MessageFlag

class CustomUrlsManager {

    companion object {
        private val delegates = mutableListOf<PageDataDelegate>()
        private val pageEntries = arrayListOf<SubscriptionData>()
        private var loading = false

        private fun parseResponse(data: ByteArray) {
            try {
                val decoded = String(data, Charsets.UTF_8)
                val response = JsonUtil.fromString(decoded, AppConfigResponse::class.java)
                // A null flags list adds nothing. Entries only append, so earlier ones win in
                // findPageEntry. An FL that matches no flagValue gives a null flag.
                response.flags?.forEach { entry ->
                    pageEntries.add(
                        SubscriptionData(entry.PD, entry.UR, MessageFlag.entries.find { it.flagValue == entry.FL })
                    )
                }
                // notify every waiting delegate, last to first
                for (i in delegates.indices.reversed()) {
                    // Counting down lets onResult unregister its own delegate without skipping the
                    // others. Delegates stay queued after being called, even when they are given
                    // null.
                    delegates[i].onResult(findPageEntry(delegates[i].pageData))
                }
            }
            catch (e: JsonSyntaxException) {
                GlobalState.logger().log(
                    "The response returned from customurls end point can't be parsed into JSON",
                    LogLevel.ERROR,
                    mapOf("Error" to (e.message ?: ""), "Data" to String(data, Charsets.UTF_8))
                )
            }
            // Cleared after either a parse or a parse error, so a later request can start.
            loading = false
        }

        fun onResponse(data: ByteArray) = parseResponse(data)

        fun requestCustomUrls() {
            if (loading) return
            loading = true
            // For example, 'x-de' gives '-de', while 'x-row', 'x' and 'a-b-c' all give no suffix.
            val suffix = UserAgent.userAgent.split("-")
                .let { if (it.size == 2 && it[1] != "row") "-${it[1]}" else "" }
            HttpLoader().apply {
                executeRequest(
                    "${GlobalState.getBaseUrl()}/appconfigapi/gen6$suffix/android/1/customurls/",
                    HttpLoader.RequestOptions()
                )
                bytesCallback = { data -> onResponse(data) }
            }
        }

        /**
         * Case-sensitive: an entry matches when its pageData occurs inside the given string. An
         * entry with null pageData never matches.
         */
        fun findPageEntry(pagedata: String): SubscriptionData? = pageEntries.firstOrNull { entry ->
            entry.pageData?.let { pagedata.contains(it, ignoreCase = false) } == true
        }

        // resolve immediately when loading is done and a matching entry exists; otherwise queue the delegate
        fun register(delegate: PageDataDelegate) {
            if (loading || findPageEntry(delegate.pageData) == null) {
                delegates.add(delegate)
            } else {
                delegate.onResult(findPageEntry(delegate.pageData))
            }
        }

        fun unregister(delegate: PageDataDelegate) {
            delegates.remove(delegate)
        }
    }


}
