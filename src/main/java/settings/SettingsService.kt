/*
 * Settings source with a cached configuration, a suspending refresh, and a fetch that wraps its
 * nullable configuration in a ConfigurationResult.
 */
package settings

import result.ConfigurationResult
import app.gaming.GamingConfiguration

interface SettingsService {

    val cachedSettings: GamingConfiguration?

    suspend fun refreshSettings()

    suspend fun fetchSettings(countryId: String, platformId: String, locale: String, countryStateId: String, isLoggedIn: Boolean, languageId: String): ConfigurationResult<GamingConfiguration?>
}
