/*
 * Reverse-geocodes one Location through the platform Geocoder and reports to the delegate either a
 * LocationResult2 with the first address's country code and the coordinates narrowed to Float, or
 * a failure. The lookup and the delegate call both run on the caller's thread. An empty result and
 * an IOException both end in onFailure after an error is logged.
 */
package com.calbeza.geolocationmodule.geocode

import android.content.Context
import android.location.Geocoder
import android.location.Location
import com.calbeza.gen6.data.GlobalState
import com.calbeza.geolocationmodule.LocationCallback2
import config.ApiConfig
import logging.LogLevel
import geolocation.LocationResult2
import java.io.IOException

class LocationGeocoder(private val context: Context, private val delegate: LocationCallback2) {

    fun reverseGeocode(location: Location, provider: String) {
        // This is called before the lookup whatever the outcome, and its return value is not used
        // here.
        ApiConfig.buildLocationResult(location, context, provider)

        try {
            val geocoder = Geocoder(context)
            // Asks for at most one address. Its country code, not a country name, is passed on.
            val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            // A null or empty list ends in a logged failure instead of reaching addresses[0].
            if (!addresses.isNullOrEmpty()) {
                delegate.onLocationResult(
                    LocationResult2(
                        countryCode = addresses[0].countryCode,
                        longitude = location.longitude.toFloat(),
                        latitude = location.latitude.toFloat()
                    )
                )
            } else {
                GlobalState.logger.log(
                    message = "No addresses found",
                    level = LogLevel.ERROR,
                    metaData = mapOf("Latitude" to location.latitude.toString(), "Longitude" to location.longitude.toString())
                )
                delegate.onFailure()
            }
        } catch (ex: IOException) {
            // Only IOException is caught here. The log entry carries the exception's message,
            // cause and stack trace before the delegate gets onFailure.
            GlobalState.logger.log(
                message = "Failed to geocode from location",
                level = LogLevel.ERROR,
                metaData = mapOf(
                    "Error" to "${ex.message} -> ${ex.cause}",
                    "Latitude" to location.latitude.toString(),
                    "Longitude" to location.longitude.toString()
                ),
                stackTrace = ex.stackTrace
            )
            delegate.onFailure()
        }
    }
}
