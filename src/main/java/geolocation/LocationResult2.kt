package geolocation

/**
 * One geocoded fix: the country code (always set, empty when unknown), the state when the
 * geocoder gives one, the coordinates when the fix had them, and the provider that reported it.
 */
data class LocationResult2(
    val countryCode: String = "",
    val state: String? = null,
    val latitude: Float? = null,
    val longitude: Float? = null,
    val provider: String? = null
)
