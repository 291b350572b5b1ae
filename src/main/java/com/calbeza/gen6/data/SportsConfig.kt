/*
 * Turns a JSON payload into a flat set of nullable session, account, currency, locale and feature
 * settings read from its "flashvars" object. The constructor visits each key of that object once
 * and matches it against exact, case-sensitive names. Each match reads the value with a typed
 * getter or a private helper and stores it in one property. Keys it does not list are skipped, and
 * properties whose key is absent keep their initial value. Three private JSONObject extensions
 * turn bracketed list strings into arrays, empty strings into null, and nested objects into maps.
 */
package com.calbeza.gen6.data

import org.json.JSONException
import org.json.JSONObject

/**
 * Declared to throw JSONException, so malformed JSON, a missing "flashvars" object or a value the
 * matching getter cannot convert aborts construction and no instance is returned.
 */
class SportsConfig @Throws(JSONException::class) constructor(sportsConfigPayload: String) {

    /**
     * Every property stays null until its key is found in "flashvars", so null means "not sent"
     * for all but lugasPlayerId.
     */
    var sessionId: String? = null
    var brazeId: String? = null
    var registeredCountryCode: String? = null
    var restrictedBettingEnabled: String? = null
    var frequentClassifications: String? = null
    /**
     * Int properties are filled with getInt, so a listed key whose value cannot be read as a
     * number makes the whole constructor throw.
     */
    var currencyMinSepValue: Int? = null
    var userOfferStatus: Int? = null
    var telephoneBettingId: String? = null
    /**
     * Boolean properties are filled with getBoolean, so a listed key whose value is not a boolean
     * makes the whole constructor throw.
     */
    var regulatoryHeaderRequired: Boolean? = null
    var exclusionLevel: String? = null
    var activityLimitSessionLength: String? = null
    var currencyPluralSymbol: String? = null
    var myTeams: String? = null
    var favouriteIpFixtures: String? = null
    var loadQd: Boolean? = null
    var loggedIn: Boolean? = null
    var customerType: String? = null
    var currencyPrefixSymbol: Boolean? = null
    var languageId: String? = null
    var activityLimit: String? = null
    var timeFormat: String? = null
    var currencySpaceRequired: Boolean? = null
    var racingRegionId: String? = null
    var activityLimitLockout: String? = null
    var countryStateId: String? = null
    var currencySymbol: String? = null
    var countryCode: String? = null
    var launchNemid: Boolean? = null
    var ofq21: String? = null
    var phoneNumber: String? = null
    /**
     * Filled by parseStringArray from a single string value, not from a JSON array.
     */
    var enabledMatchLiveClassifications: Array<String>? = null
    var tzam: String? = null
    var tza: String? = null
    var tdn: String? = null
    var tzi: String? = null
    var zid: String? = null
    /**
     * Filled by the CBSC branch below, which strips brackets and quotes from a string value and
     * splits the result on commas.
     */
    var cbsc: List<String>? = null
    /**
     * Filled by toMap, so its values are whatever the nested JSON object held.
     */
    var v9Values: Map<String, Int>? = null
    var io: Int? = null
    var ppmActive: Boolean? = null
    var experimentalFeatures: String? = null
    var betTimeleft: Int? = null
    var inactivityPopupEnabled: Boolean? = null
    var pageData: String? = null
    var newNativeNavigation: Boolean? = null
    var favouriteIpCompetitions: String? = null
    var geoComplyId: String? = null
    var leagueTables: String? = null
    var countryGroupId: String? = null
    var epochLastLoginTime: String? = null
    var countryStateCode: String? = null
    var oddsType: String? = null
    var marketGroupPreferences: String? = null
    var currencyCode: String? = null
    var eachwayStake: String? = null
    var activityLimitTimeout: String? = null
    var userName: String? = null
    var enhancedNav: String? = null
    var currencyDecimalSeparator: String? = null
    var winStake: String? = null
    var isAusDomain: String? = null
    var domainUrl: String? = null
    var membersUrl: String? = null
    var inactivityTimeout: String? = null
    var isDst: String? = null
    var favouriteClassifications: String? = null
    var codiceFiscale: String? = null
    var depositType: String? = null
    var languageCode: Array<String>? = null
    var currencyId: String? = null
    var displayGroupId: Int? = null
    var geoandroidProvider: Int? = null
    var userBreachesRequired: Boolean? = null
    var timeLeft: String? = null
    var currencyGroupSeparator: String? = null
    var secondAuth: Boolean? = null
    var allowPlayCgbv: Boolean? = null
    var authToken: String? = null
    /**
     * Unlike every other property, this one starts non-null, so a payload without LUGAS_PLAYER_ID
     * still leaves it non-null.
     */
    var lugasPlayerId: String? = ""


    init {
        // Parsing the whole payload happens here, and a syntax error throws before any property is
        // set.
        val flashVarsRoot = JSONObject(sportsConfigPayload)
        // Only this nested object is read, and any other top-level keys are ignored. If it is
        // absent or not an object, getJSONObject throws.
        val flashVarsJson = flashVarsRoot.getJSONObject("flashvars")
        // Key order is not fixed, but each key sets only its own property, so the order in which
        // keys arrive does not change the result.
        val flashvarIterator = flashVarsJson.keys()

        // Kotlin lets a for loop run over an Iterator directly, so the keys are consumed in a
        // single pass.
        for (flashvarKey in flashvarIterator) {

            // The when has no else branch, so any unlisted key, or a listed one with different
            // casing such as "countrycode", is ignored without error.
            when (flashvarKey) {

                "SESSION_ID" -> flashVarsJson.getString(flashvarKey).also { sessionId = it }
                "BrazeId" -> flashVarsJson.getString(flashvarKey).also { brazeId = it }
                "REGISTERED_COUNTRY_CODE" -> flashVarsJson.getString(flashvarKey).also { registeredCountryCode = it }
                "RESTRICTED_BETTING_ENABLED" -> flashVarsJson.getString(flashvarKey).also { restrictedBettingEnabled = it }
                "FREQUENT_CLASSIFICATIONS" -> flashVarsJson.getString(flashvarKey).also { frequentClassifications = it }
                "CURRENCY_MIN_SEP_VALUE" -> flashVarsJson.getInt(flashvarKey).also { currencyMinSepValue = it }
                "USER_OFFER_STATUS" -> flashVarsJson.getInt(flashvarKey).also { userOfferStatus = it }
                "TelephoneBettingId" -> flashVarsJson.getString(flashvarKey).also { telephoneBettingId = it }
                "REGULATORY_HEADER_REQUIRED" -> flashVarsJson.getBoolean(flashvarKey).also { regulatoryHeaderRequired = it }
                "EXCLUSION_LEVEL" -> flashVarsJson.getString(flashvarKey).also { exclusionLevel = it }
                "ACTIVITY_LIMIT_SESSION_LENGTH" -> flashVarsJson.getString(flashvarKey).also { activityLimitSessionLength = it }
                "CURRENCY_PLURAL_SYMBOL" -> flashVarsJson.getString(flashvarKey).also { currencyPluralSymbol = it }
                "MY_TEAMS" -> flashVarsJson.getString(flashvarKey).also { myTeams = it }
                "FAVOURITE_IPFIXTURES" -> flashVarsJson.optNonEmptyString(flashvarKey).also { favouriteIpFixtures = it }
                "LOAD_QD" -> flashVarsJson.getBoolean(flashvarKey).also { loadQd = it }
                "LOGGED_IN" -> flashVarsJson.getBoolean(flashvarKey).also { loggedIn = it }
                "CUSTOMER_TYPE" -> flashVarsJson.getString(flashvarKey).also { customerType = it }
                "CURRENCY_PREFIX_SYMBOL" -> flashVarsJson.getBoolean(flashvarKey).also { currencyPrefixSymbol = it }
                "LANGUAGE_ID" -> flashVarsJson.getString(flashvarKey).also { languageId = it }
                "ACTIVITY_LIMIT" -> flashVarsJson.getString(flashvarKey).also { activityLimit = it }
                "TIME_FORMAT" -> flashVarsJson.getString(flashvarKey).also { timeFormat = it }
                "CURRENCY_SPACE_REQUIRED" -> flashVarsJson.getBoolean(flashvarKey).also { currencySpaceRequired = it }
                "RACING_REGION_ID" -> flashVarsJson.getString(flashvarKey).also { racingRegionId = it }
                "ACTIVITY_LIMIT_LOCKOUT" -> flashVarsJson.getString(flashvarKey).also { activityLimitLockout = it }
                "COUNTRY_STATE_ID" -> flashVarsJson.getString(flashvarKey).also { countryStateId = it }
                "CURRENCY_SYMBOL" -> flashVarsJson.getString(flashvarKey).also { currencySymbol = it }
                "CountryCode" -> flashVarsJson.getString(flashvarKey).also { countryCode = it }
                "LAUNCH_NEMID" -> flashVarsJson.getBoolean(flashvarKey).also { launchNemid = it }
                "OFQ21" -> flashVarsJson.getString(flashvarKey).also { ofq21 = it }
                "PHONE_NUMBER" -> flashVarsJson.getString(flashvarKey).also { phoneNumber = it }
                "ENABLED_MATCH_LIVE_CLASSIFICATIONS" -> flashVarsJson.parseStringArray(flashvarKey).also { enabledMatchLiveClassifications = it }
                "TZAM" -> flashVarsJson.getString(flashvarKey).also { tzam = it }
                "TZA" -> flashVarsJson.getString(flashvarKey).also { tza = it }
                "TDN" -> flashVarsJson.getString(flashvarKey).also { tdn = it }
                "TZI" -> flashVarsJson.getString(flashvarKey).also { tzi = it }
                "ZID" -> flashVarsJson.getString(flashvarKey).also { zid = it }
                "CBSC" -> {
                    // The value must arrive as a string holding list-like text, for example
                    // "[\"A\",\"B\"]".
                    val dirtyCbsCDirtyString: String = flashVarsJson.getString(flashvarKey)
                    // For "[\"A\",\"B\"]", removing brackets and quotes gives "A,B", which splits
                    // into ["A", "B"]. Spaces after commas are kept, and "[]" yields one empty
                    // element rather than none.
                    val cleanCbsCArray: List<String> = dirtyCbsCDirtyString
                        .replace("[", "")
                        .replace("]", "")
                        .replace("\"", "")
                        .split(',')
                    // The list replaces any earlier value and is never merged with it.
                    cbsc = cleanCbsCArray
                }

                "V9" -> {

                    // Unlike the other branches, V9 must be a nested JSON object, and a string
                    // here throws.
                    val v9RootPayload: JSONObject = flashVarsJson.getJSONObject(flashvarKey)
                    // Converts the object with toMap below, so nested objects become maps and JSON
                    // nulls become null entries.
                    v9Values = v9RootPayload.toMap() as Map<String, Int>
                }
                "IO" -> flashVarsJson.getInt(flashvarKey).also { io = it }
                "PPM_ACTIVE" -> flashVarsJson.getBoolean(flashvarKey).also { ppmActive = it }
                "EXPERIMENTAL_FEATURES" -> flashVarsJson.getString(flashvarKey).also { experimentalFeatures = it }
                "BET_TIMELEFT" -> flashVarsJson.getInt(flashvarKey).also { betTimeleft = it }

                "CURRENCY_CODE" -> flashVarsJson.getString(flashvarKey).also { currencyCode = it }
                "MARKET_GROUP_PREFERENCES" -> flashVarsJson.getString(flashvarKey).also { marketGroupPreferences = it }
                "ODDS_TYPE" -> flashVarsJson.getString(flashvarKey).also { oddsType = it }
                "CountryStateCode" -> flashVarsJson.getString(flashvarKey).also { countryStateCode = it }
                "EPOCH_LAST_LOGIN_TIME" -> flashVarsJson.getString(flashvarKey).also { epochLastLoginTime = it }
                "COUNTRY_GROUP_ID" -> flashVarsJson.getString(flashvarKey).also { countryGroupId = it }
                "LEAGUE_TABLES" -> flashVarsJson.getString(flashvarKey).also { leagueTables = it }
                "GeoComplyId" -> flashVarsJson.getString(flashvarKey).also { geoComplyId = it }
                "FAVOURITE_IPCOMPETITIONS" -> flashVarsJson.optNonEmptyString(flashvarKey).also { favouriteIpCompetitions = it }
                "NEW_NATIVE_NAVIGATION" -> flashVarsJson.getBoolean(flashvarKey).also { newNativeNavigation = it }
                "PAGE_DATA" -> flashVarsJson.getString(flashvarKey).also { pageData = it }
                "INACTIVITY_POPUP_ENABLED" -> flashVarsJson.getBoolean(flashvarKey).also { inactivityPopupEnabled = it }
                "LUGAS_PLAYER_ID" -> flashVarsJson.getString(flashvarKey).also { lugasPlayerId = it }
                "DOMAIN_URL" -> flashVarsJson.getString(flashvarKey).also { domainUrl = it }
                "IS_AUS_DOMAIN" -> flashVarsJson.getString(flashvarKey).also { isAusDomain = it }
                "WIN_STAKE" -> flashVarsJson.getString(flashvarKey).also { winStake = it }
                "MEMBERS_URL" -> flashVarsJson.getString(flashvarKey).also { membersUrl = it }
                "CURRENCY_DECIMAL_SEPARATOR" -> flashVarsJson.getString(flashvarKey).also { currencyDecimalSeparator = it }
                "INACTIVITY_TIMEOUT" -> flashVarsJson.getString(flashvarKey).also { inactivityTimeout = it }
                "ENHANCED_NAV" -> flashVarsJson.getString(flashvarKey).also { enhancedNav = it }
                "ACTIVITY_LIMIT_TIMEOUT" -> flashVarsJson.getString(flashvarKey).also { activityLimitTimeout = it }
                "USER_NAME" -> flashVarsJson.getString(flashvarKey).also { userName = it }
                "EACHWAY_STAKE" -> flashVarsJson.getString(flashvarKey).also { eachwayStake = it }
                "USER_BREACHES_REQUIRED" -> flashVarsJson.getBoolean(flashvarKey).also { userBreachesRequired = it }
                "TIME_LEFT" -> flashVarsJson.getString(flashvarKey).also { timeLeft = it }
                "CURRENCY_GROUP_SEPARATOR" -> flashVarsJson.getString(flashvarKey).also { currencyGroupSeparator = it }
                "IS_DST" -> flashVarsJson.getString(flashvarKey).also { isDst = it }
                "DISPLAY_GROUP_ID" -> flashVarsJson.getInt(flashvarKey).also { displayGroupId = it }
                "FAVOURITE_CLASSIFICATIONS" -> flashVarsJson.getString(flashvarKey).also { favouriteClassifications = it }
                "SECOND_AUTH" -> flashVarsJson.getBoolean(flashvarKey).also { secondAuth = it }
                "DEPOSIT_TYPE" -> flashVarsJson.getString(flashvarKey).also { depositType = it }
                "ALLOW_PLAY_CGBV" -> flashVarsJson.getBoolean(flashvarKey).also { allowPlayCgbv = it }
                "CodiceFiscale" -> flashVarsJson.getString(flashvarKey).also { codiceFiscale = it }
                "GEOANDROID_PROVIDER" -> flashVarsJson.getInt(flashvarKey).also { geoandroidProvider = it }
                "LANGUAGE_CODE" -> flashVarsJson.parseStringArray(flashvarKey).also { languageCode = it }
                "CURRENCY_ID" -> flashVarsJson.getString(flashvarKey).also { currencyId = it }
            }
        }
    }

    /**
     * The character class matches "[", "\"" and "]", and all of them are removed in one pass
     * before splitting on commas. For example "[\"en\",\"de\"]" becomes "en,de" and then ["en",
     * "de"]. A comma or quote inside an item also splits or strips it, and "[]" gives a single
     * empty element. It works like the CBSC branch but returns an Array.
     */
    private fun JSONObject.parseStringArray(str: String): Array<String> {
        val pattern = "[\\[\"\\]]".toRegex()
        return this.getString(str).replace(pattern, "").split(",").toTypedArray()
    }

    /**
     * Turns an empty string into null so callers can test for a missing value with one null check.
     * A string holding only whitespace is not empty and is returned unchanged. getString still
     * throws if the key cannot be read.
     */
    private fun JSONObject.optNonEmptyString(str: String): String? {
        val maybeEmpty = this.getString(str)
        return if (maybeEmpty.isNotEmpty()) maybeEmpty else null
    }

    /**
     * Builds the map recursively with associateWith, so entries follow the object's key iteration
     * order. Nested JSONObjects become nested maps, while JSONArray and scalar values pass through
     * as they are. For {"a":1,"b":{"c":null}} the result is {a=1, b={c=null}}.
     */
    private fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith {
        when (val value = get(it)) {
            is JSONObject -> value.toMap()
            // Replaces org.json's NULL sentinel with Kotlin null so callers never see the sentinel
            // object.
            JSONObject.NULL -> null
            else -> value
        }
    }

}
