/*
 * Base for location providers: a subclass finds a Location and passes it to geocodeLocation, which
 * remembers it and runs an offline geocoder with this provider as its callback. A result is
 * forwarded to the delegate. On failure, the remembered location is retried with the Google
 * geocoder, and if that also fails the delegate falls back to its default.
 */
package com.calbeza.geolocationmodule

import android.content.Context
import android.location.Location
import com.calbeza.gen6.data.GlobalState
import com.calbeza.geolocationmodule.geocode.LocationGeocoder
import com.calbeza.geolocationmodule.geocode.OfflineGeocoder
import geolocation.LocationResult2
import logging.EntryType
import logging.LogLevel

abstract class BaseLocationProvider(
    val context: Context,
    val delegate: LocationDelegate
) : LocationCallback2 {
    open val providerName: String = "unknown"
    private var lastLocation: Location? = null

    final override fun onLocationResult(locationResult: LocationResult2) {
        // Clearing the location here means a later onFailure has nothing to retry and only logs.
        lastLocation = null
        delegate.onLocationResult(locationResult)
    }

    final override fun onFailure() {
        val googleGeocoderCallback = object : LocationCallback2 {
            override fun onLocationResult(locationResult: LocationResult2) {
                delegate.onLocationResult(locationResult)
            }

            override fun onFailure() {
                delegate.onFallbackToDefault()
            }
        }
        GlobalState.logger.log(
            "Fall back to Google geocoder",
            level = LogLevel.INFO,
            entryType = EntryType.GEOLOCATION_ENTRY
        )
        lastLocation?.let {
            val googleGeocoder = LocationGeocoder(context, googleGeocoderCallback)
            googleGeocoder.reverseGeocode(it, providerName)
        } ?: GlobalState.logger.log(
            "No location available for Google geocoder fallback",
            level = LogLevel.INFO,
            entryType = EntryType.GEOLOCATION_ENTRY
        )
    }

    abstract fun startLocating()

    fun geocodeLocation(location: Location) {
        // Must be stored before geocoding starts so onFailure can find it for the Google fallback.
        lastLocation = location
        val geocoder = OfflineGeocoder(context, this)
        geocoder.geocode(location, providerName)
    }
}
