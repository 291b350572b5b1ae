/*
 * Builds page-request URLs from the user's locale and filter settings, fetches them, and turns
 * each response into parsed segments. requestPage creates a PageResponseHandler with this
 * processor as its PageDelegate, so the result comes back through onPageData or onPageError.
 * onPageData parses the text on a single-threaded IO dispatcher. It then switches to the main
 * thread to store the results in the companion caches, which all instances share. Next it submits
 * each segment to the parser, and last it tells the listener through the validator's queue.
 */
package com.calbeza.gen6.data

import android.net.Uri
import com.calbeza.gen6.net.HttpLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.LogLevel
import renronia.MessageFlag
import tracking.RequestTracking
import java.net.URLEncoder

class PullDataProcessor : PageDelegate {
    /**
     * Caches keyed by page topic. A topic reads as null from the moment its response arrives until
     * parsing has finished.
     */
    companion object CacheReader {
        private val topicItems = linkedMapOf<String, ArrayList<PageSegment>>()
        private val topicHeaders = linkedMapOf<String, Map<String, String>>()
        /**
         * Recomputed on each access from GlobalState.user, and always carries all three ids
         * whatever the filter mode.
         */
        private val sessionQuery get() = "&csid=${GlobalState.user.countryStateId}&ctid=${GlobalState.user.countryId}&cgid=${GlobalState.user.countryGroupId}"

        fun getCachedItems(topic: String): ArrayList<PageSegment>? = topicItems[topic]
        fun getCachedHeaders(topic: String): Map<String, String>? = topicHeaders[topic]
    }

    private val session = RequestTracking.getTracker()
    var listener: PullDataListener? = null
    private val parser by lazy { MessageParser("PullDataProcessor") }
    // Single-threaded background dispatcher for parsing responses
    private val scope = Dispatchers.IO.limitedParallelism(1)

    /**
     * Taken from sessionQuery once, on first use, so this instance keeps sending the ids that were
     * current at that moment.
     */
    private val customParams: String by lazy { sessionQuery }
    /**
     * Holds one handler per topic, so a second request for the same topic replaces the first
     * entry.
     */
    private val pendingRequests: MutableMap<String, PageResponseHandler> by lazy { mutableMapOf<String, PageResponseHandler>() }

    override fun onPageData(pageTopic: String, data: ByteArray, responseHeaders: Map<String, String>?) {
        val str = try {
            data.toString(Charsets.UTF_8)
        } catch (e: Exception) { GlobalState.logger.log("Cannot convert response to string", LogLevel.ERROR, mapOf("Error" to (e.message ?: ""))); return }

        // Cleared before parsing so readers never see the previous response's items or headers
        // mixed with the new ones.
        pendingRequests.remove(pageTopic)
        topicItems.remove(pageTopic)
        topicHeaders.remove(pageTopic)

        val items = arrayListOf<PageSegment>()
        val segments = arrayListOf<PageSegment>()
        CoroutineScope(scope).launch {

            // Messages are separated by backspace characters, and trailing empty pieces are
            // dropped. For example, "IT=a;x\bIT=b\b" yields two messages.
            val splitMessages: List<String> = str.split("\b").dropLastWhile { it.isEmpty() }
            var message: String
            var itemTopic: String
            for (i in splitMessages.indices) {
                message = splitMessages[i]
                // A lone message belongs to the page topic. Otherwise each one names its topic
                // after IT=, read up to the next ';' or to the end, or is empty if IT= is absent,
                // giving topics a and b in the example above.
                itemTopic = if (splitMessages.size == 1)
                    pageTopic
                else {
                    val indexOfIT = message.indexOf("IT=")
                    if (indexOfIT == -1) "" else message.substring(indexOfIT + 3, message.indexOf(";", indexOfIT).let { if (it == -1) message.length else it })
                }
                val byteArray = splitMessages[i].toByteArray(Charsets.UTF_8)
                val messageResponse = parser.parseMessage(byteArray, itemTopic)
                // items fills only when there are several messages, so a single-message page
                // caches an empty list while its segments are still submitted.
                if (splitMessages.size > 1) items.addAll(messageResponse)
                segments.addAll(messageResponse)
            }
            CoroutineScope(Dispatchers.Main).launch {
                topicItems[pageTopic] = items
                if (responseHeaders != null && responseHeaders.isNotEmpty()) topicHeaders[pageTopic] = responseHeaders
                // The page's stems are applied first (the validator runs its queue in order), so
                // the page's handlers find them in the registry.
                for (segment in segments) parser.submitUpdate(segment, segment.topic, pageTopic, false) {}
                // The callback is queued behind the updates submitted above, so the listener runs
                // once they have been processed.
                GlobalState.validator.postCallback { listener?.onPageLoaded(pageTopic) }
            }
        }
    }

    /**
     * Only informs the listener; pendingRequests and the caches are left untouched.
     */
    override fun onPageError(pageTopic: String, error: String) {
        listener?.onPageLoadFailed(pageTopic)
    }

    /**
     * Drops the topic's handler from pendingRequests, the same entry onPageData removes when a
     * response arrives.
     */
    fun cancelRequest(pageTopic: String) { pendingRequests.remove(pageTopic) }

    /**
     * Starts with &cg= when countryGroupId is non-empty; an exclusion level replaces that. With
     * numeric filtering the ids accumulate, so COUNTRY gives "&cgid=G&ctid=C"; otherwise only one
     * id is sent, so COUNTRY gives "&ctid=C".
     */
    private fun buildQueryParams(): String {
        var s = if (GlobalState.user.countryGroupId != "") "&cg=${GlobalState.user.countryGroupId}" else ""
        return if (GlobalState.user.exclusionLevel == null) s else {
            val useNumericFilterParams = GlobalState.user.siteFilteredUsingNumberValues
            if (useNumericFilterParams) {
                when (GlobalState.user.exclusionLevel) {
                    FilterMode.FILTER_MODE_COUNTRY_GROUP -> s = "&cgid=${GlobalState.user.countryGroupId}"
                    FilterMode.FILTER_MODE_COUNTRY -> s = "&cgid=${GlobalState.user.countryGroupId}&ctid=${GlobalState.user.countryId}"
                    FilterMode.FILTER_MODE_COUNTRY_STATE -> s = "&cgid=${GlobalState.user.countryGroupId}&ctid=${GlobalState.user.countryId}&csid=${GlobalState.user.countryStateId}"
                    null -> {}
                }
            }
            else {
                when (GlobalState.user.exclusionLevel) {
                    FilterMode.FILTER_MODE_COUNTRY_GROUP -> s = "&cgid=${GlobalState.user.countryGroupId}"
                    FilterMode.FILTER_MODE_COUNTRY -> s = "&ctid=${GlobalState.user.countryId}"
                    FilterMode.FILTER_MODE_COUNTRY_STATE -> s = "&csid=${GlobalState.user.countryStateId}"
                    null -> {}
                }
            }
            s}
    }

    fun requestPage(pageTopic: String, additionalVariables: Map<String, String>? = null, customUrl: String? = null, opt_flags: MessageFlag = MessageFlag.NONE, additionalHeaders: Map<String, String>? = null) {
        // Default endpoint is the base URL plus the configured API location.
        var baseUrl = "${GlobalState.instance.getBaseUrl()}${GlobalState.instance.config.apiLocation}"
        var params = buildQueryParams()
        val requestOptions = HttpLoader.RequestOptions()

        // Handle custom URL parameter
        customUrl?.let { url ->
            val parsedUrl = Uri.parse(url)
            // An absolute customUrl replaces the endpoint. A relative one is joined to the base
            // URL alone, without apiLocation, with exactly one slash between them.
            baseUrl = if (parsedUrl.host != null) {
                // Full URL with scheme and host - use as-is
                parsedUrl.toString()
            } else {
                // Relative URL - append to the base URL
                if (url[0] == '/') {
                    "${GlobalState.instance.getBaseUrl()}$url"
                } else {
                    "${GlobalState.instance.getBaseUrl()}/$url"
                }
            }
        }

        // Swaps the filter parameters for the cached id snapshot in customParams.
        if (opt_flags.hasFlag(MessageFlag.USE_CUSTOM_PARAMS)) params = customParams
        // The "?" is guaranteed so that later pieces can always be appended with "&".
        if (!baseUrl.contains("?")) baseUrl+="?"

        // Handle suppress parameter - skip the standard query string parameters in baseUrl
        if (opt_flags.hasFlag(MessageFlag.SUPPRESS_STANDARD_QS_PARAMS)) {
            // Do not add standard parameters (lid, zid, pd, cid)
        } else {
            if (baseUrl.contains("%")) baseUrl = baseUrl.split("?")[0] + "?" // Drop any query string already present in the URL
            // Adds a separator only when needed; "base/api?" becomes
            // "base/api?lid=1&zid=2&pd=home&cid=3", with pageTopic URL-encoded.
            val mergedUrl = baseUrl + (if (baseUrl.endsWith("?") || baseUrl.endsWith("&")) "" else "&") + "lid=${GlobalState.user.languageId}&zid=${GlobalState.user.zoneId}&pd=${URLEncoder.encode(pageTopic, "utf-8")}&cid=${GlobalState.user.countryId}"
            baseUrl = mergedUrl
        }

        // Filter or custom params come after the standard ones, then the extra variables, which
        // are appended without encoding.
        var combinedUrl = baseUrl + params
        // Append additional variables to combinedUrl
        additionalVariables?.forEach { (key, value) ->
            combinedUrl = "$combinedUrl&$key=$value"
        }

        // Handle additional headers
        additionalHeaders?.let { headers ->
            requestOptions.additionalHeaders = requestOptions.additionalHeaders ?: mutableMapOf()
            headers.forEach { (key, value) -> (requestOptions.additionalHeaders as MutableMap<String, String>)[key] = value }
        }

        // The handler is stored after executeRequest starts, and the URL is passed to the session
        // tracker.
        val newFetchedPageRequest = PageResponseHandler(pageTopic, this)
        newFetchedPageRequest.executeRequest(combinedUrl, requestOptions)
        pendingRequests[pageTopic] = newFetchedPageRequest
        session.trackRequest(combinedUrl)
    }
}
