/*
 * Finds the country that contains a Location by hit-testing it against country outlines. The
 * outlines are read from a raw resource named "locations" and parsed into a CountryCollection. The
 * result or a failure is posted to the delegate on the Main dispatcher. geocode works on an IO
 * coroutine while holding this instance's lock, resets latitude, longitude, found and attempts,
 * and then has performGeocode read them. The parsed collection is kept in the companion and reused
 * by every instance, and the countries are searched in MAX_SLICES consecutive slices that stop at
 * the first hit.
 */
package com.calbeza.geolocationmodule.geocode

import android.content.Context
import android.content.res.Resources
import android.location.Location
import com.calbeza.gen6.data.GlobalState
import com.calbeza.geolocationmodule.LocationCallback2
import config.ApiConfig
import geodata.CountryCollection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.EntryType
import logging.LogLevel
import geolocation.LocationResult2
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class OfflineGeocoder(
    private val context: Context,
    private val delegate: LocationCallback2
) {
    private var latitude: Float = 0f
    private var longitude: Float = 0f
    /**
     * Set by performGeocode on the first hit. It stops both the slice loop in geocode and the scan
     * inside a slice.
     */
    private var found: Boolean = false
    /**
     * Counts the slices that ended without a match, and is reset at the start of each geocode
     * call.
     */
    private var attempts: Int = 0

    fun geocode(location: Location, provider: String) {
        CoroutineScope(Dispatchers.IO).launch {
            synchronized(this@OfflineGeocoder) {
            latitude = location.latitude.toFloat()
            longitude = location.longitude.toFloat()
            found = false
            attempts = 0
            ApiConfig.buildLocationResult(location, context, provider)

            // A collection parsed by any earlier call skips the resource read entirely.
            cachedCountries?.let {
                val chunkSize = it.getCountryCount() / MAX_SLICES
                // Integer division leaves the remainder to the last slice. For 250 countries
                // chunkSize is 62, the slices start at 0, 62, 124 and 186, and the last one is
                // given 64.
                for (i in 0 until MAX_SLICES) if (!found) performGeocode(it, i * chunkSize, if (i == MAX_SLICES - 1) it.getCountryCount() - i * chunkSize else chunkSize)
                return@launch
            }

            val resources: Resources = context.getResources()
            val inputStream = resources.openRawResource(
                resources.getIdentifier(
                    "locations",
                    "raw", context.packageName
                )
            )
            val stream = ByteArrayOutputStream()
            try {
                val buf = ByteArray(2048)
                var len: Int
                while (inputStream.read(buf).also { len = it } != -1) {
                    stream.write(buf, 0, len)
                }
                stream.flush()
                stream.close()
                inputStream.close()
            } catch (e: Throwable) {
                GlobalState.logger.log(
                    message = "Failed to read flat buffers file",
                    level = LogLevel.WARN,
                    entryType = EntryType.GEOLOCATION_ENTRY
                )
                stream.close()
                inputStream.close()
            }

            // If reading failed before any bytes were copied, the buffer is empty and the delegate
            // is told of a failure. Nothing is cached in that case, so the next call reads the
            // resource again.
            val buffer = stream.toByteArray()
            if (buffer.isNotEmpty()) {
                val countries = CountryCollection.parse(ByteBuffer.wrap(buffer))
                val chunkSize = countries.getCountryCount() / MAX_SLICES
                for (i in 0 until MAX_SLICES) if (!found) performGeocode(countries, i * chunkSize, if (i == MAX_SLICES - 1) countries.getCountryCount() - i * chunkSize else chunkSize)
                // The collection is cached only after the search, so the first call also pays for
                // the parse.
                cachedCountries = countries
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    delegate.onFailure()
                }
            }
            }
        }
    }

    // Checks the countries from startIndex to startIndex + numberToLoop (inclusive); once more than
    // three searches have found no match, the delegate is told of the failure.
    private fun performGeocode(countries: CountryCollection, startIndex: Int, numberToLoop: Int) {
        for (i in startIndex..(startIndex + numberToLoop)) {
            if (found) {
                return
            }
            val country = countries.countryAt(i) ?: continue
            if (country.polygonCount() > 0) {
                for (j in 0 until country.polygonCount()) {
                    val polyCollection = country.polygon(j) ?: continue
                    if (PolygonHitTest.containsPointInPolygons(polyCollection, latitude, longitude)) {
                        found = true
                        val result = LocationResult2(country.name ?: "", latitude = latitude, longitude = longitude)
                        CoroutineScope(Dispatchers.Main).launch {
                            delegate.onLocationResult(result)
                        }
                        return
                    }
                }
            } else {
                if (PolygonHitTest.containsPointInCountry(country, latitude, longitude)) {
                    found = true
                    val result = LocationResult2(country.name ?: "", latitude = latitude, longitude = longitude)
                    CoroutineScope(Dispatchers.Main).launch {
                        delegate.onLocationResult(result)
                    }
                    return
                }
            }
        }

        // Because MAX_SLICES is 4, geocode runs at most four slices, so the failure is posted only
        // after the fourth slice misses.
        attempts++

        if (attempts > 3) {
            CoroutineScope(Dispatchers.Main).launch {
                delegate.onFailure()
            }
        }
    }

    companion object {
        private const val MAX_SLICES = 4
        private var cachedCountries: CountryCollection? = null
    }
}
