/*
 * Holds fixed endpoint strings and small helper hooks in one companion object; region
 * configuration comes from the bytes embedded in RegionUrlConfig.
 */
package config

import android.content.Context
import android.location.Location
import geolocation.LocationResult2
import java.net.URL

/**
 * API endpoints and embedded region configuration.
 */
class ApiConfig {
    companion object {
        /**
         * UAT base URL.
         */
        private fun getUatBaseUrl(): String {
            return "https://www401.staging.example"
        }

        /** Base URL for configuration endpoints */
        val baseUrl: String get() {
            // Rebuilt on every read by appending configPath, so the result always ends with a
            // slash.
            return "https://www.assets.example/$configPath"
        }

        /** Path for URL configuration endpoints */
        const val configPath = "appconfigapi/gen6/android/1/urlconfig/"

        /**
         * Returns the very array RegionUrlConfig holds, not a copy, so writing into it changes
         * what every later caller reads.
         */
        fun getRegionConfig(): ByteArray {
            return RegionUrlConfig.getConfigBytes()
        }

        fun buildLocationResult(location: Location, context: Context, locationProvider: String): LocationResult2? {
            return null
        }

        fun isAllowedUrl(_url: URL): Boolean {
            return true
        }

        const val debugEnabled: Boolean = true
    }
}
