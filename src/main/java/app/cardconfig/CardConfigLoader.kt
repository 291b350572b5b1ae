/*
 * Holds card configuration for web links and routes, loaded first from JSON cached in user
 * preferences and then refreshed by two config API requests whose responses are cached again and
 * parsed. Callers get a route config by matching a URL against each config's regex, or a web link
 * URL by id, with query parameters filled from the current user in GlobalState. Lookups read
 * whatever lists the latest successful parse left, so before anything is parsed they fall back to
 * empty results. One shared instance is reached through getInstance.
 */
package app.cardconfig

import android.net.Uri
import com.calbeza.gen6.config.RouteCardConfigDataPayload
import com.calbeza.gen6.config.RouteCardConfigPayload
import com.calbeza.gen6.config.WebLinksCardConfigPayload
import com.calbeza.gen6.config.WeblinksCardConfigDataPayload
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.CustomerType
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import kotlin.text.Charsets
import logfields.LogFieldFactory
import logging.EntryType
import logging.LogLevel

class CardConfigLoader {

    /**
     * Both lists start empty and are replaced whole by a successful parse; a failed parse leaves
     * the previous list in place.
     */
    private var weblinksConfigs: List<WeblinksCardConfigDataPayload> = ArrayList()
    private var routeConfigs: List<RouteCardConfigDataPayload> = ArrayList()

    /**
     * Decodes the UTF-8 JSON and stores its route list; on any exception it logs the message and
     * keeps the old routeConfigs.
     */
    private fun parseRouteConfig(data: ByteArray) {
        val jsonStr = data.toString(Charsets.UTF_8)
        try {
            val payload: RouteCardConfigPayload = JsonUtil.fromString(jsonStr, RouteCardConfigPayload::class.java)
            routeConfigs = payload.cardConfigRoute
        } catch (e: Exception) {
            GlobalState.logger.log("Could not decode Route Card Config Data json into CardConfigPayload",
                LogLevel.ERROR, LogFieldFactory.create("Error", e.message ?: ""))
            return
        }
    }

    /**
     * Same steps as parseRouteConfig, but for the web links payload and weblinksConfigs.
     */
    private fun parseWebLinksConfig(data: ByteArray) {
        val jsonStr = data.toString(Charsets.UTF_8)
        try {
            val payload: WebLinksCardConfigPayload = JsonUtil.fromString(jsonStr, WebLinksCardConfigPayload::class.java)
            weblinksConfigs = payload.cardConfigWeblinks
        } catch (e: Exception) {
            GlobalState.logger.log("Could not Weblinks decode Card Config Data json into CardConfigPayload",
                LogLevel.ERROR, LogFieldFactory.create("Error", e.message ?: ""))
            return
        }
    }

    // Keeps the parameters already in the URL and appends each requested one that is missing
    private fun appendQueryParams(url: String, queryParams: String): String {
        var uri = Uri.parse(url)
        var queryItems: MutableList<Pair<String, String>> = ArrayList()

        // An empty query splits into one empty piece, which the check below skips so no blank pair
        // is kept.
        uri.query?.let {
            val all = it.split("&")
            if (all.first().isNotEmpty()) {
                // Each existing parameter is read as key=value; a bare key gets an empty value.
                queryItems = all.map { query -> query.split("=").let{ Pair(it[0], it.getOrElse(1) { "" })} }.toMutableList()
            }
        }

        queryParams.split(",").forEach { query ->
            if (queryItems.any { it.first == query }) return@forEach
            when (query) {
                "al" -> queryItems.add(query to "1")
                "ao" -> queryItems.add(query to if (GlobalState.user.customerType == CustomerType.NEW) "1" else "0")
                "cg" -> queryItems.add(query to GlobalState.user.countryGroupId)
                "cr" -> queryItems.add(query to GlobalState.user.regionCode)
                "cs" -> {
                    // Maps the three known customer types to 0, 1 and 2; any other type still adds
                    // the key, with an empty value.
                    val value = when (GlobalState.user.customerType) {
                        CustomerType.NEW -> "0"
                        CustomerType.EXISTING_NEVER_DEPOSITED -> "1"
                        CustomerType.EXISTING_DEPOSITED -> "2"
                        else -> ""
                    }
                    queryItems.add(query to value)
                }
                "ct" -> queryItems.add(query to GlobalState.user.countryCode)
                "ei" -> if (GlobalState.user.brazeUid.isNotEmpty()) queryItems.add(query to GlobalState.user.brazeUid)
                "in" -> queryItems.add(query to "1")
                "nv" -> queryItems.add(query to "1")
                "st" -> queryItems.add(query to GlobalState.user.countryStateCode)
                "ul" -> queryItems.add(query to if (GlobalState.user.isLoggedIn) "2" else "0")
                "lng" -> queryItems.add(query to GlobalState.user.languageId)
                "prd" -> queryItems.add(query to "1")
                "ccrm" -> queryItems.add(query to if (GlobalState.user.ccrmOfferStatus != 0) "1" else "0")
                "prdid" -> queryItems.add(query to "1")
                "platformId" -> queryItems.add(query to GlobalState.user.platformId)
                else -> GlobalState.logger.log("Query not found, please add to list", LogLevel.INFO,
                    LogFieldFactory.create("Query", query), entryType = EntryType.GENERAL_ENTRY)
            }
        }

        // Pairs are joined as written, without further encoding, and replace the URL's whole
        // query.
        var queryStr =  queryItems.joinToString("&") { "${it.first}=${it.second}" }

        return uri.buildUpon().encodedQuery(queryStr).build().toString()
    }

    /**
     * Returns the first active config, in list order, whose regex is found anywhere in the URL; a
     * partial match is enough. With no match it logs an error and returns a payload built from two
     * empty strings and false. Each regex is compiled on every call, so a malformed pattern throws
     * from here.
     */
    fun getRouteConfigByUrl(url: String): RouteCardConfigDataPayload {
        var cardConfigRoute: RouteCardConfigDataPayload = RouteCardConfigDataPayload("", "", false)
        routeConfigs.forEach { card ->
            val regex = card.regex
            val isActive = card.active
            if (Regex(regex).find(url) != null && isActive) {
                cardConfigRoute = card
                return cardConfigRoute
            }
        }
        GlobalState.logger.log("Cannot get Config Data by URL in CardConfigLoader",
            LogLevel.ERROR, LogFieldFactory.create("URL", url))
        return cardConfigRoute
    }

    /**
     * Finds the first web link config whose id equals the enum's string; a null queryparams
     * returns its url unchanged, otherwise user-derived parameters are appended. An unknown id is
     * logged and yields an empty string.
     */
    fun getUrlById(id: WebLinkId): String {
        val idStr = id.value
        weblinksConfigs.forEach { card ->
            if (idStr == card.id) {
                val queryParams = card.queryparams
                return if (queryParams == null) card.url else appendQueryParams(card.url, queryParams)
            }
        }
        GlobalState.logger.log("Cannot get URL by Id in CardConfigLoader",
            LogLevel.ERROR, LogFieldFactory.create("ID", idStr))
        return ""
    }

    /**
     * Cached JSON is parsed first so lookups work at once; each bytes callback then stores a
     * non-empty response under the same preference key and parses it. Error callbacks only log, so
     * the cached lists stay in use when a request fails.
     */
    fun fetchConfigs() {
        var cachedConfigData =
            UserPreferences.getStringPref(PreferenceKey.APP_CONFIG_DEFAULT_WEBLINKS)
        if (cachedConfigData != null && cachedConfigData.isNotEmpty()) {
            parseWebLinksConfig(cachedConfigData.toByteArray(Charsets.UTF_8))
        }
        cachedConfigData =
            UserPreferences.getStringPref(PreferenceKey.APP_CONFIG_DEFAULT_ROUTE)
        if (cachedConfigData != null && cachedConfigData.isNotEmpty()) {
            parseRouteConfig(cachedConfigData.toByteArray(Charsets.UTF_8))
        }

        // Call API
        // WebLinks
        val WebLinksLoader = HttpLoader()
        WebLinksLoader.executeRequest(
            "${GlobalState.getBaseUrl()}/appconfigapi/android/cardconfigweblinks?version=${1}&lid=${GlobalState.user.languageId}",
            HttpLoader.RequestOptions()
        )
        // Route
        val RouteLoader = HttpLoader()
        RouteLoader.executeRequest(
            "${GlobalState.getBaseUrl()}/appconfigapi/android/cardconfigroute?version=${1}",
            HttpLoader.RequestOptions()
        )

        WebLinksLoader.bytesCallback = {
            var cardConfigData = it.toString(Charsets.UTF_8)
            if (cardConfigData.isNotEmpty()) {
                UserPreferences.setStringPref(
                    PreferenceKey.APP_CONFIG_DEFAULT_WEBLINKS,
                    cardConfigData
                )
            }
            parseWebLinksConfig(it)
        }

        WebLinksLoader.errorMessageCallback = {
            GlobalState.logger.log("WebLinks CardConfig API failed", LogLevel.ERROR,
                LogFieldFactory.create("Error", it), entryType = EntryType.GENERAL_ENTRY)
        }

        RouteLoader.bytesCallback = {
            var cardConfigData = it.toString(Charsets.UTF_8)
            if (cardConfigData.isNotEmpty()) {
                UserPreferences.setStringPref(
                    PreferenceKey.APP_CONFIG_DEFAULT_ROUTE,
                    cardConfigData
                )
            }
            parseRouteConfig(it)
        }

        RouteLoader.errorMessageCallback = {
            GlobalState.logger.log("Route CardConfig API failed", LogLevel.ERROR,
                LogFieldFactory.create("Error", it), entryType = EntryType.GENERAL_ENTRY)
        }
    }

    /**
     * Takes the query parameter list of the first web link whose URL contains "promos" but applies
     * it to the given url, not to that link's own; returns an empty string when no such link
     * exists.
     */
    fun getPromosUrl(url: String): String {
        val promo = weblinksConfigs.firstOrNull { it.url.contains("promos") }
        if (promo != null) {
            return appendQueryParams(url, promo.queryparams)
        }
        return ""
    }

    companion object {
        /**
         * Created when the companion object is initialised and shared by every getInstance caller.
         */
        private val instance = CardConfigLoader()
        fun getInstance(): CardConfigLoader {
            return instance
        }
    }
}
