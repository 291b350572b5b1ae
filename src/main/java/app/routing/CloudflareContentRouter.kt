/*
 * Decides per call whether an endpoint gets the content-data prefix: route asks shouldRoute, which
 * reads the threshold first and reads the persisted client value only after that. The private
 * fields cache only the country override, keyed to the last seen country id, while the global
 * threshold is reread on every call. The suppliers run at call time, so the shared default reads
 * current global state.
 */
package app.routing

import android.util.Log
import app.cardconfig.ConfigStore
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import logfields.LogFieldFactory
import kotlin.random.Random
import logging.LogLevel

/**
 * Prefixes the endpoint with "/contentdata" when the rule is eligible, the routing threshold is above zero
 * and the persisted client value is at or below that threshold. The threshold is the current country's
 * override from CloudflareContentRoutingCountries ("country=threshold" entries separated by commas) when one
 * parses, else the value of CloudflareContentRoutingEnabled. The client value comes from [randomSupplier]
 * on first use and is persisted under CLOUDFLARE_CLIENT_VALUE.
 */
class CloudflareContentRouter(
    private val randomSupplier: () -> Double = { Random.nextDouble(1.0) },
    private val userCountryIdSupplier: () -> String = { GlobalState.user.countryId },
    private val pushedConfigSupplier: () -> ConfigStore? = { GlobalState.session },
    private val getPreference: (PreferenceKey) -> String? = UserPreferences::getStringPref,
    private val setPreference: (PreferenceKey, String) -> Unit = UserPreferences::setStringPref
) : EndpointRouter {

    private var lastCountryId: String? = null
    private var cachedThreshold: Double? = null
    private var countryThresholdCached: Boolean = false

    // A missing or unparsable stored value is replaced by a new draw, which is then persisted.
    private fun storedRandom(): Double {
        val key = PreferenceKey.CLOUDFLARE_CLIENT_VALUE
        getPreference(key)?.toDoubleOrNull()?.let { return it }
        val value = randomSupplier()
        setPreference(key, value.toString())
        GlobalState.logger.log("New ${key.settingKey} value persisted", LogLevel.INFO, LogFieldFactory.of("value", value.toString()))
        return value
    }

    private fun getCountryThreshold(): Double {
        // The list is reread only on first use or after a country change, so a new pushed list for
        // the same country goes unseen.
        if (currentCountryId() != lastCountryId || !countryThresholdCached) {
            val pushedConfig = pushedConfigSupplier()
            val countriesList = pushedConfig?.getValue(ConfigKey.CloudflareContentRoutingCountries)
            Log.d("DefaultCloudflareContentRouter", "Checking country-specific overrides - $countriesList")

            lastCountryId = currentCountryId()
            cachedThreshold = null
            countryThresholdCached = true
            if (!countriesList.isNullOrEmpty()) {
                countriesList.split(",").forEach { entry ->
                    val parts = entry.split("=")
                    // Example: with list "US=0.5, DE=0.2" and country DE, the second entry trims
                    // to DE and yields 0.2. An entry such as "DE=0.2=1" splits into three parts
                    // and is skipped.
                    if (parts.size == 2 && parts[0].trim() == currentCountryId()) {
                        // entries whose threshold does not parse are skipped
                        parts[1].trim().toDoubleOrNull()?.let { threshold ->
                            cachedThreshold = threshold
                            return threshold
                        }
                    }
                }
            }
        } else {
            // A cached null means no override matched, so control falls through to the global
            // threshold.
            cachedThreshold?.let { return it }
        }
        val pushedConfig = pushedConfigSupplier()
        val thresholdStr = pushedConfig?.getValue(ConfigKey.CloudflareContentRoutingEnabled)
        Log.d("DefaultCloudflareContentRouter", "Routing enabled threshold - $thresholdStr")
        return thresholdStr?.toDoubleOrNull() ?: 0.0
    }

    private fun currentCountryId(): String = userCountryIdSupplier()

    private fun shouldRoute(isRuleEligible: Boolean): Boolean {
        if (!isRuleEligible) return false
        val threshold: Double = getCountryThreshold()
        // Returning here skips storedRandom, so no client value is drawn or persisted while
        // routing is off.
        if (threshold <= 0) return false
        // Default values lie in [0, 1), so a threshold of 1 or more routes every eligible call;
        // 0.15 against 0.2 turns /api/x into /contentdata/api/x.
        return storedRandom() <= threshold
    }

    override fun route(endpoint: String, isRuleEligible: Boolean): String {
        return if (shouldRoute(isRuleEligible)) "$CONTENT_DATA_PATH$endpoint" else endpoint
    }

    companion object {
        private const val CONTENT_DATA_PATH = "/contentdata"
        /**
         * One shared instance, so its country cache persists across every caller of getDefault.
         */
        private val DEFAULT: EndpointRouter = CloudflareContentRouter()

        fun getDefault(): EndpointRouter = DEFAULT
    }
}
