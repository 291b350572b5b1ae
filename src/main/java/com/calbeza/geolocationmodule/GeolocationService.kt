/*
 * Tracks the device's location and picks the sportsbook domain for it. start checks permission and
 * launches a Play-services or platform location provider, whose results come back through
 * onLocationResult. When the country changes, fetchAppConfig loads the app config over HTTP. If
 * that fails, it falls back to the saved last response or the bundled region config.
 * applyAppConfig then stores states, contact details and feature flags, and chooses a domain by
 * state, then country, then default. navigateToDomain rewrites GlobalState.config.domain and
 * notifies the AppSessionDelegate list and the LocationListener list, which are the two observer
 * lists this singleton shares.
 */
package com.calbeza.geolocationmodule

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SportsConfig
import com.calbeza.gen6.data.SportsConfigListener
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.util.ActionEvents
import com.calbeza.gen6.util.DiagnosticEvent
import com.calbeza.gen6.util.DiagnosticKey
import com.calbeza.gen6.util.JsonUtil as GsonHelper
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.sportsbook.App
import com.calbeza.sportsbook.MainActivity
import com.calbeza.sportsbook.PermissionType
import com.google.gson.reflect.TypeToken
import config.ApiConfig
import delegation.Delegable
import delegation.DelegateList
import featureflags.FeatureKey
import featureflags.FeatureRegistry
import featureflags.FeatureRule
import featureflags.RuleType
import geolocation.LocationListener
import geolocation.LocationResult2
import java.net.URI
import java.util.Locale
import logging.EntryType
import logging.LogLevel
import session.AppSession
import session.AppSessionDelegate

/**
 * Only one object exists, reached through the companion's instance, so all location and config
 * state below is process-wide.
 */
class GeolocationService private constructor() : AppSession, SportsConfigListener, LocationDelegate, Delegable<AppSessionDelegate> {

    companion object {
        val instance = GeolocationService()
    }

    // Delegate
    private val delegateList = DelegateList<AppSessionDelegate>()

    override fun getDelegates(): ArrayList<AppSessionDelegate> = delegateList.delegates

    /**
     * Listeners of the session's outcomes (AppSession), told alongside the delegates.
     */
    private val locationListeners = DelegateList<LocationListener>()

    /**
     * Listeners get the outcome calls (valid, invalid, accepted, telephony failed) alongside the
     * delegate callbacks in the same method.
     */
    override fun addLocationListener(listener: LocationListener) = locationListeners.addDelegate(listener)

    override fun removeLocationListener(listener: LocationListener) = locationListeners.removeDelegate(listener)

    //Geocode data
    private var requested: Boolean = false
    /**
     * Set when navigateToDomain chose a domain before the sports config had loaded;
     * onFlashVarsParsed clears it and sends the deferred onDomainChanged.
     */
    private var domainMismatch: Boolean = false
    /**
     * Keeps the GB missing-coordinates diagnostic to a single event for the life of the singleton;
     * it is never reset.
     */
    private var gbFailureReported: Boolean = false
    /**
     * Last raw result, kept for the geofence test, the reachable-domain search and the fallback
     * log.
     */
    private var lastLocation: LocationResult2? = null

    private var page: String = ""
    private var countryCode: String = ""
    private var geocodedCountry: String = ""
    private var geocodedState: String = ""
    private var phoneNumber: String = ""
    private var email: String = ""
    private var stateCodes: List<String> = emptyList()
    /**
     * Values are nullable, so a state code can be present in stateCodes while getUrlForState still
     * returns null for it.
     */
    private var statesByCode: Map<String, AppConfigCountry?> = LinkedHashMap()
    /** Unnormalized raw state code from the last geocoder result. */
    var rawGeocodeState: String = ""
        private set

    fun getPage(): String = page

    fun getCountryCode(): String {
        return countryCode
    }

    fun getLocation(): LocationResult2? {
        return lastLocation
    }

    fun getStateCodes(): List<String> {
        return stateCodes
    }

    /**
     * Returns null both for an unknown code and for a code whose config entry is null.
     */
    fun getUrlForState(stateCode: String): String? {
        return statesByCode[stateCode]?.url
    }

    /**
     * Becomes true after a geocoder result or a telephony lookup stores a non-empty country.
     */
    val hasCountry: Boolean
        get() = geocodedCountry.isNotEmpty()

    /**
     * Falls back to a fixed built-in value until applyContactInfo has stored a non-empty email.
     */
    val supportEmail: String
        get() = email.ifEmpty { "support@help.example" }

    val phoneNumberWithDefault: String
        get() = phoneNumber.ifEmpty { "0800 000 0000" }

    /**
     * Handles each provider result: notifies state changes, stores the normalized state and
     * country, and refetches config when the country changes. Note that FeatureRegistry.update
     * runs before geocodedCountry and geocodedState are reassigned, so it sees the values from the
     * previous result; applyFeatureFlags later re-evaluates them.
     */
    override fun onLocationResult(result: LocationResult2) {
        rawGeocodeState = result.state ?: ""

        // Evaluate feature flags for the currently known country/state.
        FeatureRegistry.instance.update(geocodedCountry, geocodedState)

        val country = result.countryCode
        // A non-empty saved override replaces the geocoded state. For example, override "NJ" with
        // result "NY" gives state "NJ".
        val state = UserPreferences.geolocationStateOverride.ifEmpty { result.state }
        val rawLatitude = result.latitude
        val rawLongitude = result.longitude

        // Only a change from a known state notifies. For example, stored "NJ" and new "ny" become
        // "NY", which differs, so onStateChanged("ny") runs. On the first result geocodedState is
        // empty, so nothing is sent.
        if (state != null && geocodedState.isNotEmpty() && geocodedState != state.uppercase()) {
            delegateList.delegates.forEach { it.onStateChanged(state) }
        }

        // For GB, a result without coordinates is reported once as a GPS failure.
        if (country.uppercase() == "GB" && (rawLatitude == null || rawLongitude == null) && !gbFailureReported) {
            val provider = result.provider
            // Without a provider name nothing is logged and the flag stays false, so a later
            // coordinate-less GB result can still report.
            if (provider != null) {
                ActionEvents.logEventWithData(DiagnosticKey.FailedGPS, "{\"provider\":\"$provider\",\"previous_country\":\"$geocodedCountry\",\"previous_state\":\"$geocodedState\"}")
                gbFailureReported = true
            }
        }

        // Stored uppercased; a null state clears it to an empty string.
        geocodedState = state?.uppercase() ?: ""

        // An empty country becomes "" again, so each empty-country result also passes this test
        // and triggers another config fetch.
        if (geocodedCountry == "" || geocodedCountry != country.uppercase()) {
            geocodedCountry = country.uppercase()
            fetchAppConfig()
        }
        if (country == "") {
            ActionEvents.logEvent(DiagnosticEvent.GeocodeEmpty)
        }
        lastLocation = result
        // Listeners are told only after lastLocation holds the new result, so they can read it
        // through getLocation.
        locationListeners.forEach { it.onLocationUpdated() }
    }

    override fun onFlashVarsParsed(flashVars: SportsConfig) {
        // Runs when the sports config finishes parsing; it only acts if navigateToDomain deferred
        // a domain change while the config was not yet loaded.
        if (domainMismatch) {
            domainMismatch = false
            // Each delegate's call is posted through the validator rather than run inline.
            delegateList.delegates.asReversed().forEach { delegate -> GlobalState.validator.postCallback { delegate.onDomainChanged() } }
        }
    }

    override fun onReloadStarted() {

    }

    /**
     * Ends a locate by clearing the request and reporting ready, exactly as onLocationDisabled
     * does.
     */
    fun onLocatingFinished() {
        onLocationDisabled()
    }

    /**
     * Ends a locate as a failure, the same path as onFallbackToDefault.
     */
    fun onLocatingStopped() {
        onFallbackToDefault()
    }

    /**
     * Clearing requested lets a later start launch a new provider.
     */
    override fun onLocationDisabled() {
        requested = false
        delegateList.delegates.forEach { it.onLocationReady() }
    }

    /**
     * Reports failure but leaves requested set, so start will not launch another provider until
     * requested is cleared elsewhere.
     */
    override fun onLocationTimeout() {
        delegateList.delegates.forEach { it.onLocationFailed() }
    }

    /**
     * Reports failure and clears requested so locating can be retried.
     */
    override fun onFallbackToDefault() {
        delegateList.delegates.forEach { it.onLocationFailed() }
        requested = false
    }


    /**
     * Entry point, safe to call repeatedly. The remove-then-add keeps this object registered once
     * with the sports config. A known country or state only refreshes config. Otherwise, the
     * requested flag and the permission check gate the creation of one location provider.
     */
    fun start(context: Context) {
        GlobalState.sportsConfig.removeDelegate(this)
        GlobalState.sportsConfig.addDelegate(this)
        // With the permission already held no prompt's answer comes, so the delegates are told here (as after a granted answer)
        if (isLocationEnabled(context)) delegateList.delegates.forEach { it.onLocationReady() }

        // With a location already known, no new locate is started; the config is reloaded for the
        // stored country and state.
        if (geocodedCountry.isNotEmpty() || geocodedState.isNotEmpty()) {
            fetchAppConfig()
            return
        }

        // requested is set only after permission is confirmed. A start that ends in a permission
        // prompt therefore leaves it false, and the start called from the grant callback can
        // proceed.
        if (requested) { return }
        if (!hasLocationPermission(context)) { return }
        requested = true

        // The Play-services provider is used when available, otherwise the platform provider;
        // either one is registered as an intent listener on MainActivity.
        val provider = if (App.isPlayServicesAvailable(context)) {
            GoogleLocationProvider(context, this).also { MainActivity.addIntentListener(it) }
        } else {
            AndroidLocationProvider(context, this).also { MainActivity.addIntentListener(it) }
        }
        provider.startLocating()
    }

    /**
     * Any network country other than "CN", including an empty one or a missing TelephonyManager,
     * ends with the unknown-country and telephony-failed callbacks. For "CN" with both permissions
     * held, the network country becomes geocodedCountry and config is fetched.
     */
    fun checkNetworkCountry(context: Context) {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val networkCountry = tm?.networkCountryIso?.uppercase() ?: ""
        
        if (networkCountry != "CN") {
            delegateList.delegates.asReversed().forEach { it.onNetworkCountryUnknown() }
            locationListeners.forEach { it.addTelephonyCheckFailed() }
            return
        }
        
        if (!hasLocationPermission(context)) {
            return
        }
        
        // The telephony country is read again here and overwrites geocodedCountry, even if a
        // geocoder result set it before.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val countryIso = telephonyManager?.networkCountryIso?.uppercase() ?: ""
        geocodedCountry = countryIso

        // Reached only when the second read returned empty and no state is known, and it reports
        // the same failure as the non-"CN" branch.
        if (geocodedCountry.isEmpty() && geocodedState.isEmpty()) {
            delegateList.delegates.asReversed().forEach { it.onNetworkCountryUnknown() }
            locationListeners.forEach { it.addTelephonyCheckFailed() }
            return
        }

        fetchAppConfig()
    }

    /**
     * Has a side effect: unless both coarse and fine are already granted, it starts a permission
     * request whose answer goes to onLocationPermissionResult.
     */
    private fun hasLocationPermission(context: Context): Boolean {
        val coarseStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fineStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        if (coarseStatus == PackageManager.PERMISSION_GRANTED && fineStatus == PackageManager.PERMISSION_GRANTED) {
            return true
        }

        MainActivity.requestPermission(context, PermissionType.GEOLOCATION) { result ->
            onLocationPermissionResult(context, result)
        }
        return false
    }

    /**
     * Handles the first prompt's answer, reading index 0 as coarse and index 1 as fine; results
     * with fewer than two entries are ignored. Both granted leads to ready and a new start. Both
     * denied leads to failure. A mixed answer posts a second prompt.
     */
    private fun onLocationPermissionResult(context: Context, grantResults: IntArray) {
        if (grantResults.size < 2) { return }
        val coarseStatus = grantResults[0] == PackageManager.PERMISSION_GRANTED
        val fineStatus = grantResults[1] == PackageManager.PERMISSION_GRANTED
        if (coarseStatus && fineStatus) {
            delegateList.delegates.forEach { it.onLocationReady() }
            locationListeners.forEach { it.addAcceptedByUser() }
            // The start that asked for the permission goes on and locates the device.
            start(context)
        } else if (!coarseStatus && !fineStatus) {
            delegateList.delegates.forEach { it.onLocationFailed() }
        } else {
            // A partial grant is asked again through a posted callback; that second answer is
            // handled by requestLocationPermission's callback, not by this method.
            GlobalState.validator.postCallback { requestLocationPermission(context) }
        }
    }
    /**
     * Second prompt after a partial grant. Its answer goes to onPermissionsResult, and only a full
     * grant restarts locating.
     */
    private fun requestLocationPermission(context: Context) {
        MainActivity.requestPermission(context, PermissionType.GEOLOCATION) { result ->
            onPermissionsResult(result)
            // start is called only when both entries are granted. A partial or empty answer stops
            // here after onPermissionsResult has reported it.
            if (result.size >= 2 && result[0] == PackageManager.PERMISSION_GRANTED && result[1] == PackageManager.PERMISSION_GRANTED) {
                start(context)
            }
        }
    }

    /**
     * Unlike the first handler, any answer other than a full grant here, including a full denial,
     * is reported as partial and precise location disabled.
     */
    private fun onPermissionsResult(grantResults: IntArray) {
        if (grantResults.size < 2) { return }
        val coarseStatus = grantResults[0] == PackageManager.PERMISSION_GRANTED
        val fineStatus = grantResults[1] == PackageManager.PERMISSION_GRANTED
        if (coarseStatus && fineStatus) {
            delegateList.delegates.forEach { it.onLocationReady() }
        } else {
            delegateList.delegates.forEach { it.onLocationPartial() }
            locationListeners.forEach { it.addPreciseLocationDisabled() }
        }
    }

    /**
     * True only when both location permissions are granted and the system location mode is not
     * off. When the LOCATION_MODE setting is missing, the exception is caught and the result is
     * false.
     */
    fun isLocationEnabled(context: Context): Boolean {
        val fineStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarseStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        return try {
            val locationMode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            fineStatus == PackageManager.PERMISSION_GRANTED && coarseStatus == PackageManager.PERMISSION_GRANTED && locationMode != Settings.Secure.LOCATION_MODE_OFF
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Goes through addDelegate, so duplicates are rejected and a known state is pushed to the new
     * delegate at once.
     */
    fun registerSessionDelegate(delegate: AppSessionDelegate) {
        addDelegate(delegate)
    }

    fun unregisterSessionDelegate(delegate: AppSessionDelegate) {
        removeDelegate(delegate)
    }

    /**
     * Loads the URL config. A parsable body is saved to preferences and applied. An unparsable
     * body falls back to the bundled config. A request error uses the saved copy when one exists,
     * otherwise the bundled config.
     */
    private fun fetchAppConfig() {
        val options = HttpLoader.RequestOptions()
        options.method = HttpLoader.HttpMethod.GET
        val appVersion = "8.0.44.00-row".split("-")[0]

        val url = "${GlobalState.getBaseUrl()}/appconfigapi/gen6/android/1/urlconfig/?v=${appVersion}&hideinactivestates=1"
        val loader = HttpLoader()
        loader.executeRequest(url, options)
        loader.bytesCallback = { bytes ->
            val result = String(bytes)
            val response = parseAppConfig(result)
            if (response != null) {
                // The raw text is saved before applying, so a later request error can reuse this
                // exact response.
                UserPreferences.setStringPref(PreferenceKey.APP_CONFIG_DEFAULT_DOMAINS, result)
                applyAppConfig(response, result)
            } else {
                // A body that does not parse is not saved, and the bundled region config is
                // applied instead.
                loadCachedConfig()
            }
        }
        loader.errorMessageCallback = { errorMessage ->
            ActionEvents.logEvent(DiagnosticEvent.AppConfigApiRequestError)
            GlobalState.logger.log("First AppConfigApi request failed", LogLevel.ERROR, mapOf("Error" to errorMessage, "Url" to url))

            val cachedData = UserPreferences.getStringPref(PreferenceKey.APP_CONFIG_DEFAULT_DOMAINS)
            if (!cachedData.isNullOrEmpty()) {
                // A non-empty saved response exists, so it is tried before the bundled one.
                loadDefaultDomainsConfig()
            } else {
                loadCachedConfig()
            }
        }
    }

    /**
     * Last fallback: the bundled region config bytes. If even these fail to parse, nothing is
     * applied and no delegate is notified.
     */
    private fun loadCachedConfig() {
        val bundleBytes = ApiConfig.getRegionConfig()
        val data = String(bundleBytes)

        val response = parseAppConfig(data)
        if (response != null) {
            applyAppConfig(response, data)
        }
    }

    /**
     * Applies the response saved from the last successful fetch. A missing or unparsable copy is
     * logged as a second failure and falls through to the bundled config.
     */
    private fun loadDefaultDomainsConfig() {
        val data = UserPreferences.getStringPref(PreferenceKey.APP_CONFIG_DEFAULT_DOMAINS)
        if (data != null) {
            val response = parseAppConfig(data)
            if (response != null) {
                applyAppConfig(response, data)
                return
            }
        }
        ActionEvents.logEvent(DiagnosticEvent.AppConfigApiRequestError)
        GlobalState.logger.log("Second AppConfigApi request failed", LogLevel.ERROR)
        loadCachedConfig()
    }

    /**
     * Applies a parsed config and picks one domain in priority order: the state's url, then the
     * country's urls or url, then the restriction check, then the default domain. Each branch that
     * navigates returns early.
     */
    private fun applyAppConfig(response: AppConfigResponse, data: String) {
        // The state list and lookup map are replaced on every apply; a config without states
        // empties both.
        stateCodes = response.states?.keys?.toList() ?: emptyList()
        statesByCode = response.states ?: LinkedHashMap()
        val trySelectDefault = {
            parseDefaultDomain(response, data)
        }

        applyContactInfo(response)
        applyFeatureFlags(response.featureFlags)

        // countryCode and page are copied from the current geocoded country; page keeps its old
        // value when the country entry has no page.
        countryCode = geocodedCountry
        response.countries?.get(geocodedCountry)?.let { countryData ->
            countryData.page?.let { page = it }
        }

        // An empty or unmatched state finds no url. When a states map exists, onCountryMissing is
        // then sent and the country checks still run.
        val state = geocodedState
        response.states?.let { states ->
            states[state]?.url?.let { url ->
                navigateToDomain(url, response.force ?: false)
                return
            }
            delegateList.delegates.asReversed().forEach { it.onCountryMissing() }
        }
        response.countries?.let { countries ->
            countries[geocodedCountry]?.let { countryEntry ->
                val force = response.force ?: false
                val urls = countryEntry.urls
                // For an empty or single-entry list, singleOrNull yields the one url or null, and
                // the entry's url fills in. With two or more urls it is null, so url is the
                // entry's own url.
                val url = urls?.singleOrNull() ?: countryEntry.url

                // With several urls, the choice is asynchronous. For example, with urls [a, b],
                // the first one found reachable wins. If none is found, the entry's url is used,
                // then the default. The method returns before the later checks.
                if (urls != null && urls.size > 1) {
                    ReachableDomainFinder.firstReachableDomain(lastLocation, urls) { reachableUrl ->
                        when {
                            reachableUrl != null -> navigateToDomain(reachableUrl, force)
                            url != null -> navigateToDomain(url, force)
                            else -> trySelectDefault()
                        }
                    }
                    return
                }

                if (url != null) {
                    navigateToDomain(url, force)
                    return
                }
                // The geofence test runs only when the country has no url at all. A restricted
                // country inside a box falls through to the default domain.
                if (countryEntry.restricted == true) {
                    if (!isInGeofence(lastLocation)) {
                        delegateList.delegates.asReversed().forEach { it.onRestricted() }
                        locationListeners.forEach { it.addInvalidLocation() }
                        return
                    }
                }
            }
        }
        // Reached when nothing above navigated or returned, including when countries is null or
        // lacks the current country.
        trySelectDefault()
    }

    /**
     * The startup gate: true when location is on and the last location lies in a geofence box,
     * so no setup prompt is needed.
     */
    fun checkGeofence(context: Context): Boolean = isLocationEnabled(context) && isInGeofence(lastLocation)

    /**
     * True when the coordinates lie strictly inside any of the three boxes; a null location or a
     * null coordinate gives false. Bounds are exclusive, so a latitude equal to a box's
     * minLatitude fails that box.
     */
    private fun isInGeofence(location: LocationResult2?): Boolean {
        val zoneA = GeofenceBoxA()
        val zoneB = GeofenceBoxB()
        val zoneC = GeofenceBoxC()
        return if (location == null) { false } else {
            val lat = location.latitude ?: return false
            val long = location.longitude ?: return false
            (lat < zoneA.maxLatitude && lat > zoneA.minLatitude && long < zoneA.maxLongitude && long > zoneA.minLongitude)
            || (lat < zoneB.maxLatitude && lat > zoneB.minLatitude && long < zoneB.maxLongitude && long > zoneB.minLongitude)
            || (lat < zoneC.maxLatitude && lat > zoneC.minLatitude && long < zoneC.maxLongitude && long > zoneC.minLongitude)
        }
    }

    /**
     * Always logs the fallback first. It then navigates to the default domain without force, or
     * logs a decode error when the default is null or empty.
     */
    private fun parseDefaultDomain(response: AppConfigResponse, data: String) {
        logDefaultFallback(response, data)
        if (response.default?.isNotEmpty() == true) {
            navigateToDomain(response.default ?: "", false)
        } else {
            GlobalState.logger.log("Could not decode AppConfigResponse", LogLevel.ERROR, mapOf("Data" to data))
        }
    }

    /**
     * Any exception during Gson decoding is logged with the raw text and turned into null, which
     * the callers treat as "try the next source".
     */
    private fun parseAppConfig(data: String): AppConfigResponse? {
        val type = object : TypeToken<AppConfigResponse>() {}.type
        return try {
            GsonHelper.fromStringWithType<AppConfigResponse>(data, type)
        } catch (e: Exception) {
            GlobalState.logger.log("Could not decode AppConfig API response", LogLevel.ERROR, mapOf("Error" to (e.message ?: ""), "Response" to data))
            null
        }
    }

    private fun logDefaultFallback(response: AppConfigResponse, data: String) {
        // "success" only means a location result exists; the next line refines it.
        val result = lastLocation?.let { "success" } ?: "failed"
        // Three outcomes: no result gives "failed", a result with a null or empty country gives
        // "partial", and any other result gives "success".
        val resultCompleteCountry = if (lastLocation != null && lastLocation?.countryCode.isNullOrEmpty()) "partial" else result

        GlobalState.logger.log(
            "Attempted Default when geolocating device",
            LogLevel.ERROR,
            mapOf(
                "Latitude" to lastLocation?.latitude.toString(),
                "Longitude" to lastLocation?.longitude.toString(),
                "Geocode result" to resultCompleteCountry,
                "Geocode country" to (lastLocation?.countryCode ?: ""),
                "Geocode state" to (lastLocation?.state ?: ""),
                "App version" to "8.0.44.00-row",
                "App locale" to "row",
                "Default domain" to (response.default ?: ""),
                "Selected domain" to GlobalState.config.domain.toString(),
                "Data" to data
            )
        )
    }

    /**
     * Sets phone and email from the "ROW" list, or from "default" when "ROW" is null or empty. The
     * first entry sets the base values, and an entry matching the device language overrides them.
     * An empty list leaves the previous values.
     */
    private fun applyContactInfo(response: AppConfigResponse) {
        response.contactInformation?.let {
            val systemLanguage = Locale.getDefault().language
            // Chinese is split by script. A tag containing "Hant", such as zh-Hant-TW, maps to
            // "zh-rTW", and other zh tags map to "zh-rCN". Any other language keeps its plain
            // code, such as "de".
            val formattedLanguage = when (systemLanguage) {
                "zh" -> {
                    if (Locale.getDefault().toLanguageTag().contains("Hant")) {
                        "zh-rTW"
                    } else {
                        "zh-rCN"
                    }
                }
                else -> systemLanguage
            }
            var contactInfo = response.contactInformation?.get("ROW")
            if (contactInfo.isNullOrEmpty()) { contactInfo = response.contactInformation?.get("default") }
            // An empty list returns before the fields are touched, so earlier values stay; a null
            // list also changes nothing, through the safe calls below.
            if (contactInfo != null && contactInfo.isEmpty()) { return }
            contactInfo?.firstOrNull()?.details?.let { details ->
                phoneNumber = details.number ?: ""
                email = details.email ?: ""
            }
            // Every matching entry assigns in turn, so with duplicates the last match wins. A
            // match with no details clears both fields to empty.
            contactInfo?.forEach { info ->
                if (info.languageCode == formattedLanguage) {
                    phoneNumber = info.details?.number ?: ""
                    email = info.details?.email ?: ""
                }
            }
        }
    }

    /**
     * Copies each non-null flag into GlobalState.config, leaving absent flags unchanged, and
     * converts the restart times to Float. The two FeatureRegistry rules are replaced on every
     * call, even when their values are null.
     */
    private fun applyFeatureFlags(featureFlags: AppConfigFeatureFlags?) {
        featureFlags?.xpointAndroidRestartTime?.let { GlobalState.config.xpointAndroidRestartTime = it.toFloat() }
        featureFlags?.xpointAndroidRestartTimerEnabled?.let { GlobalState.config.xpointAndroidRestartTimerEnabled = it }
        featureFlags?.radarAndroidRestartTime?.let { GlobalState.config.radarAndroidRestartTime = it.toFloat() }
        featureFlags?.radarAndroidRestartTimerEnabled?.let { GlobalState.config.radarAndroidRestartTimerEnabled = it }
        featureFlags?.xpointAndroidPendingOnTtlExpiryEnabled?.let { GlobalState.config.xpointAndroidPendingOnTtlExpiryEnabled = it }
        featureFlags?.radarAndroidPendingOnTtlExpiryEnabled?.let { GlobalState.config.radarAndroidPendingOnTtlExpiryEnabled = it }
        featureFlags?.xpointPlayIntegrityBypassEnabled?.let { GlobalState.config.xpointPlayIntegrityBypassEnabled = it }
        // A COUNTRY_INCLUDED rule built from the Android V2 country list for web server
        // authentication.
        FeatureRegistry.instance.set(FeatureKey.WebServerAuthentication, FeatureRule(
            RuleType.COUNTRY_INCLUDED,
            featureFlags?.webServerAuthenticationEnabledCountriesAndroidV2
        ))
        FeatureRegistry.instance.set(FeatureKey.WebServerAuthenticationLogging, FeatureRule(
            RuleType.RANDOM_INCLUSION,
            featureFlags?.webServerAuthenticationLoggingPercentAndroid
        ))
        // Apply flags for the current location.
        FeatureRegistry.instance.update(geocodedCountry, geocodedState)
    }

    override fun removeDelegate(delegate: AppSessionDelegate) {
        delegateList.removeDelegate(delegate)
    }

    override fun addDelegate(delegate: AppSessionDelegate) {
        // Duplicates are found by identity (===), not by equals. A repeated add is logged and
        // ignored.
        val existingDelegate = delegateList.delegates.find { it === delegate }
        if (existingDelegate != null) {
            GlobalState.logger.log("duplicate delegate added.", LogLevel.ERROR, mapOf("Delegate" to delegate.toString()))
            return
        }
        delegateList.delegates.add(delegate)
        // A delegate added after the state is known gets onStateChanged at once, so it does not
        // wait for the next location result.
        if (geocodedState.isNotEmpty()) {
            delegate.onStateChanged(geocodedState)
        }
    }

    /**
     * Rebuilds the target URL from the new domain plus the current domain's path, and assigns it
     * only if it differs. It then notifies delegates, unless the sports config has not loaded and
     * the URL does not contain the domain text. In that case it defers through domainMismatch. The
     * force flag is passed in but not read here.
     */
    private fun navigateToDomain(domain: String, force: Boolean) {
        val domainUri = Uri.parse(domain)
        GlobalState.logger.log("Received geolocation", LogLevel.INFO, mapOf("Domain" to domain), entryType = EntryType.GEOLOCATION_ENTRY)
        // Both sides go through URI.normalize with a trailing slash, so the string comparison
        // below sees the two URLs in the same form.
        val targetUrl = URI("${domainUri}/${GlobalState.config.domain.path}/").normalize().toURL()
        var currentUrlString = URI("${GlobalState.config.domain}/").normalize().toString()
        var domainChanged = false
        if (targetUrl.toString() != currentUrlString) {
            GlobalState.config.domain = targetUrl
            currentUrlString = targetUrl.toString()
            domainChanged = true
        }
        // Before the sports config loads, a URL not containing the domain text sets domainMismatch
        // and returns, with no delegate or listener call. onFlashVarsParsed later posts the
        // onDomainChanged.
        if (!GlobalState.sportsConfig.isLoaded) {
            if (!currentUrlString.contains(domainUri.toString())) {
                domainMismatch = true
                return
            }
        }
        // Delegates run newest first. onDomainChanged is sent only when the stored domain was
        // replaced, but onLocationRefreshed is sent every time.
        for (i in delegateList.delegates.asReversed()) {
            if (domainChanged) { i.onDomainChanged() }
            i.onLocationRefreshed()
        }
        // Reached on every completed navigation, so listeners hear a valid location whether or not
        // the domain changed.
        locationListeners.forEach { it.addValidLocation() }
    }
}
