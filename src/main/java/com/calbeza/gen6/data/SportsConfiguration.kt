/*
 * Fetches the sports configuration from the default API and spreads it over the shared user object
 * and the companion's static flags. reload notifies every listener, then sends the request, with
 * this object as the loader's log listener, unless initial is set or a request went out in the
 * last five seconds. The response comes back through onData, which stores the SST, builds a
 * SportsConfig, copies its fields onto GlobalState.user and the flags, and hands the config to a
 * snapshot of the listeners. However parsing ends, onData finishes by marking hydration complete
 * in ConfigStore and setting isHydrated and isLoaded.
 */
package com.calbeza.gen6.data

import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.net.LogListener
import com.calbeza.gen6.util.JsonUtil
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import delegation.Delegable
import delegation.DelegateList
import config.ConfigStore
import config.ResponseType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.LogLevel
import org.json.JSONObject
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class SportsConfiguration: Delegable<SportsConfigListener>, LogListener {
    /**
     * The companion's fields are process-wide state that onData overwrites on each parsed response
     * and other code reads directly.
     */
    companion object {
        enum class PageType {
            v8,
            v8_5,
            v9
        }

        //********************************* FeatureFlags ***********************************//
        var secondAuth = false

        var io = false

        var enhancedNav = false

        var openAccount = false

        /** Read by InPlayCard (its web view fills the tab when set, else starts below the top inset); no configuration sets it yet. */
        var dynamicClassificationCards = false

        //Initial config flag
        var initial: Boolean = true

        //Matchlive flag
        val enabledMatchLiveClassifications = ArrayList<String>()

        /**
         * Maps a page key to 1 (v8_5) or 2 (v9) for pageType; it is replaced only when a response
         * carries a value that decodes.
         */
        var frequentClassificationsMap: MutableMap<String, Int> = mutableMapOf()
        var favouriteClassifications = arrayListOf<String>()

        var pageRegex = ""

        var regulatoryHeaderRequired = true

        /**
         * Subclassing TypeToken keeps the generic map type past erasure so it can be handed to
         * JsonUtil.
         */
        internal class FrequentClassificationsType : TypeToken<MutableMap<String, Int>>()

        /**
         * Replaced on every parsed response, with an empty map when the field is absent.
         */
        var v9Values = mapOf<String,Int>()

        /**
         * The page must not be empty once the map is non-empty and G is not 1, because first() is
         * read before the lookup.
         */
        fun pageType(page: String): PageType {
            if(frequentClassificationsMap.isEmpty()) return PageType.v8
            /**
             * A "G" entry of 1 sends every page to v9 without looking at the page itself.
             */
            val gDefaultsToV9 = frequentClassificationsMap["G"]
            if(gDefaultsToV9 == 1) return PageType.v9

            //don't include a leading '#'
            val key = if(page.first() == '#') page.substring(1) else page

            /**
             * Keys match ignoring case: with {"G":0,"ip":2}, page "#IP" becomes "IP", matches "ip"
             * and gives v9, while an unknown page falls to v8.
             */
            return when (frequentClassificationsMap.entries.firstOrNull { key.equals(it.key, true) }?.value) {
                1 -> PageType.v8_5
                2 -> PageType.v9
                else -> PageType.v8
            }
        }
    }

    private val delegateList = DelegateList<SportsConfigListener>()

    private val loader: HttpLoader by lazy {
        HttpLoader()
    }

    /**
     * Set when a request is sent and cleared by a timer five seconds later, so reloads in that
     * window only notify listeners.
     */
    private var reloadInProgress = false

    var isLoaded = false
    var isHydrated = false
        private set
    /**
     * Carries the casino login flag from reload to the next parsed response, which applies it and
     * then clears it.
     */
    private var pendingLoggedIn: Boolean = false
    var experimentalFeatures: Boolean = false
        private set

    /**
     * Reads ns_weblib_util.WebsiteConfig.SST; if any level is missing, the JSON call throws, and
     * onData catches that.
     */
    private fun parseSst(responseBytes: ByteArray): String? {
        val jsonString = String(responseBytes)
        val jsonObject = JSONObject(jsonString)
        return jsonObject.getJSONObject("ns_weblib_util")
            .getJSONObject("WebsiteConfig")
            .getString("SST")
    }

    /**
     * Listeners hear onReloadStarted and pendingLoggedIn is updated even when no request is sent,
     * so a response already in flight still picks up the flag.
     */
    fun reload(loggedInFromCasino: Boolean = false) {
        for (listener in delegateList) {
            listener.onReloadStarted()
        }

        pendingLoggedIn = loggedInFromCasino

        // While initial is true, no request is made at all.
        if (!initial && !reloadInProgress) {
            reloadInProgress = true

            // Registers this object as the loader's LogListener, which onData below
            // implements.
            loader.logListener = this

            // The request is started on the main dispatcher, and its result is delivered through
            // onData rather than returned here.
            CoroutineScope(Dispatchers.Main).launch {
                val url = GlobalState.getBaseUrl() + "/defaultapi/sports-configuration"
                loader.executeRequest(url, HttpLoader.RequestOptions())
            }

            // allow the next reload after five seconds
            val timer = Timer()
            // Timer runs its task on its own thread; cancelling it inside run ends that thread
            // once the flag is cleared.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    reloadInProgress = false
                    timer.cancel()
                }
            }, 5000)
        }
    }

    override fun removeDelegate(delegate: SportsConfigListener) {
        delegateList.removeDelegate(delegate)
    }

    override fun addDelegate(delegate: SportsConfigListener) {
        delegateList.addDelegate(delegate)
    }

    /**
     * The SST step and the config step run in separate try blocks, so a response without an SST
     * still updates the user.
     */
    override fun onData(data: ByteArray) {

        try {
            val sst = parseSst(data)!!

            GlobalState.setSst(sst)
        } catch (_: Exception) {

        }

        try {
            val newConfig = SportsConfig(String(data))

            val user = GlobalState.user

            newConfig.languageCode?.let { user.setLanguages(it) }
            newConfig.activityLimitSessionLength?.let {
                // A non-numeric session length is stored as 0.0f.
                user.setBetTimeleft(it.toFloatOrNull() ?: 0.0f)
            }
            newConfig.oddsType?.let {
                // A non-numeric or unknown odds code falls back to Fractional.
                user.setOddsFormat(it.toIntOrNull()?.let { code -> OddsFormat.lookup(code) } ?: OddsFormat.Fractional)
            }
            newConfig.languageId?.let { user.setLanguageId(it) }
            newConfig.inactivityTimeout?.let { user.setInactivityTimeout(it) }
            newConfig.activityLimit?.let { user.activityLimit = it }
            newConfig.inactivityPopupEnabled?.let { user.setInactivityPopupEnabled(it) }
            newConfig.userName?.let { user.setUserName(it) }
            newConfig.zid?.let { user.setZid(it) }
            // Fields set without a null check reset to a default on each response (GBP here, UK
            // for tdn, "--" for country, 0 for currency id), while let-guarded fields keep their
            // previous value when absent.
            user.setCurrencyCode(newConfig.currencyCode ?: "GBP")
            newConfig.loggedIn?.let { user.setLoggedIn(it) }
            newConfig.epochLastLoginTime?.let { user.setEpochLastLoginTime(it) }
            newConfig.lugasPlayerId?.let { user.setLugasPlayerId(it) }
            newConfig.timeFormat?.toIntOrNull()?.let { TimeFormat.lookup(it) }?.let { user.setTimeFormat(it) }

            newConfig.tzi?.let { user.setTzi(it)}

            // tza (plus 60) is only used when tzam is present but not a number
            newConfig.tzam?.let { tzam ->
                val minutes = tzam.toIntOrNull()
                // For example, tzam "abc" with tza "-60" stores 0.
                if (minutes != null)
                    user.setTzam(minutes)
                else
                    newConfig.tza?.toIntOrNull()?.let { user.setTzam(it + 60) }
            }

            newConfig.customerType?.toIntOrNull()?.let {
                // An unknown customer type code keeps the user's current type.
                user.setCustomerType(CustomerType.lookup(it) ?: user.customerType)
            }

            user.setTdn(newConfig.tdn ?: "UK")
            newConfig.registeredCountryCode?.let { user.setRegisteredCountryCode(it) }
            newConfig.countryStateId?.let { user.setCountryStateId(it) }

            user.setCountryCode(newConfig.countryCode ?: "--")
            newConfig.countryStateCode?.let { user.setCountryStateCode(it) }
            newConfig.racingRegionId?.let { user.setRacingRegionId(it) }
            newConfig.countryGroupId?.let { user.setCountryGroupId(it) }
            newConfig.sessionId?.let { CookieStoreManager.getInstance().setSessionToken(it)}
            newConfig.ofq21?.let { user.setOfq21(it)}
            newConfig.telephoneBettingId?.let { user.setTelephoneBettingId(it) }
            newConfig.countryStateId?.let { user.setCountryStateId(it) }
            newConfig.codiceFiscale?.let { user.setCodiceFiscale(it) }
            newConfig.tzi?.let { user.setTzi(it)}
            // Compared in lower case, so "TRUE" and "True" both enable it.
            newConfig.restrictedBettingEnabled?.let {  user.setRestrictedBettingEnabled(it.lowercase(Locale.UK) == "true")}
            newConfig.geoComplyId?.let { user.setGeoComplyId(it) }
            newConfig.brazeId?.let { user.setBrazeId(it) }
            newConfig.displayGroupId?.let { AccountType.lookup(it.toInt()) }?.let { user.setDisplayGroupId(it) }
            // A status of 0 is stored as 2, and every other value as 1.
            newConfig.userOfferStatus?.let { user.setUserOfferStatus(if (it == 0) 2 else 1) }
            newConfig.exclusionLevel?.let {
                // An exclusion level that FilterMode does not recognise is stored as
                // FILTER_MODE_COUNTRY.
                user.setExclusionLevel(FilterMode.lookup(it) ?: FilterMode.FILTER_MODE_COUNTRY)
            }
            user.setCurrencyId(newConfig.currencyId?.toIntOrNull() ?: 0)
            // Only the first character of the separator string is kept.
            newConfig.currencyDecimalSeparator?.let { user.setCurrencyDecimalSeparator(it[0]) }
            // A response with this field replaces the list. Without it, the list is kept.
            newConfig.enabledMatchLiveClassifications?.let {
                enabledMatchLiveClassifications.clear()
                enabledMatchLiveClassifications.addAll(it)
            }

            newConfig.ppmActive?.let { user.setPpmActive(it) }

            // Anything other than an explicit true, including an absent field, turns this off.
            user.setAllowPlayCgbv(newConfig.allowPlayCgbv == true)
            regulatoryHeaderRequired = newConfig.regulatoryHeaderRequired ?: true
            v9Values = newConfig.v9Values ?: mapOf()

            secondAuth = newConfig.newNativeNavigation == true
            enhancedNav = newConfig.enhancedNav == "true"
            io = newConfig.io == 1
            // Without an authToken, pageRegex returns to the built-in pattern.
            pageRegex = newConfig.authToken ?: "(/D19/|/D8/|/IP/EV|/D20240823/)"

            newConfig.frequentClassifications?.let {
                try {
                    val type = FrequentClassificationsType().type
                    frequentClassificationsMap = JsonUtil.fromStringWithType(it, type)
                } catch (e: JsonSyntaxException) {
                    GlobalState.logger.log(
                        "Can't decode the string sent by Default API on flashVars for FREQUENT_CLASSIFICATIONS",
                        LogLevel.ERROR, mapOf(
                            (e.message ?: "") to "Error",
                            it to "Classifications",
                        )
                    )
                }
            }

            newConfig.favouriteClassifications?.let {
                // An empty string leaves the current list alone; "a,b" replaces it with ["a","b"],
                // with no trimming of spaces.
                if (it != "") {
                    favouriteClassifications.clear()
                    it.split(",").forEach { classification -> favouriteClassifications.add(classification) }
                }
            }

            experimentalFeatures = newConfig.experimentalFeatures == "1"

            // Every parsed response sets the casino login flag, to true only right after
            // reload(true).
            if (pendingLoggedIn) {
                user.setLoggedInFromCasino(true)
                pendingLoggedIn = false
            }
            else user.setLoggedInFromCasino(false)

            // Copying first means listeners that add or remove delegates during the callback do
            // not change this pass.
            val listeners = delegates.toList()

            try {
                // An exception from one listener is logged, and the listeners after it in the
                // snapshot are not called for this response.
                listeners.forEach { it.onFlashVarsParsed(newConfig) }
            } catch (e: Exception) {
                GlobalState.logger.log(
                    "Error calling sports config delegates",
                    LogLevel.ERROR,
                    mapOf(
                        "${e.message} -> ${e.cause}" to "Error",
                        listeners.size.toString() to "Delegate count"
                    )
                )
            }

        } catch (t: Exception) {
            // A response that fails to build a SportsConfig leaves all user fields and flags as
            // they were.
            GlobalState.logger.log(
                "Failed to parse response from sports configuration",
                LogLevel.ERROR,
                mapOf(
                    "${t.message} -> ${t.cause}" to "Error",
                    "${data.size} bytes" to "Config"
                )
            )
        } finally {
            // Runs even after a parse failure, so code waiting on hydration is released whatever
            // the response held.
            ConfigStore.instance.markComplete(ResponseType.SPORTS_CONFIGURATION_HYDRATION)
            isHydrated = true
            isLoaded = true
        }
    }

    override fun getDelegates(): ArrayList<SportsConfigListener> = delegateList.getDelegates()
}
