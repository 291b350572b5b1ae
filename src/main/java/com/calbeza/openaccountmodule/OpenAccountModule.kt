package com.calbeza.openaccountmodule

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import com.calbeza.gen6.cookies.CookieStoreManager
import com.calbeza.gen6.data.GlobalState
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import java.net.HttpCookie
import logging.EntryType
import logging.LogLevel
import logfields.LogFieldFactory

internal class OpenAccountModule {

    /**
     * Orders pairs by their second value only; compareValues puts a null second before any number,
     * so entries with null sort first.
     */
    class PairSecondComparator<T> : Comparator<Pair<T, Int?>> {
        override fun compare(o1: Pair<T, Int?>, o2: Pair<T, Int?>): Int {
            return compareValues(o1.second, o2.second)
        }
    }

    private class SetCookieCoroutine(private val cookie: HttpCookie) {
        fun run() {
            CookieStoreManager.getInstance().restoreCookie(cookie)
        }
    }

    private class SetCookieSuccessCoroutine(private val cookie: HttpCookie) {
        fun run() {
            CookieStoreManager.getInstance().restoreCookie(cookie)
        }
    }

    class ReverseGeocodeLocationCallback(private val openAccountModule: OpenAccountModule, private val context: Context) : LocationCallback() {

        override fun onLocationResult(res: LocationResult) {
            // With no last location, applyGeolocation is never called for this result.
            val location = res.lastLocation ?: return
            try {
                // From API 33 the listener overload returns results asynchronously; older releases
                // use the blocking overload on this thread.
                if (Build.VERSION.SDK_INT >= 33) {
                    // Without a geocoder backend there would be no result, so null is applied at
                    // once.
                    if (!Geocoder.isPresent()) {
                        openAccountModule.applyGeolocation(null)
                        GlobalState.AppLogger.getLogger().log("Google Geocoder is not present", LogLevel.WARN, entryType = EntryType.OPENACCOUNT_ENTRY)
                        return
                    }

                    val geocoder = Geocoder(context)
                    // Only one address is requested; the listener gets it, an empty list, or an
                    // error.
                    geocoder.getFromLocation(location.latitude, location.longitude, 1, ReverseGeocodeListener(openAccountModule))
                } else {
                    val locationResults = Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)
                    // The blocking overload may return null as well as an empty list; both lead to
                    // null.
                    if (locationResults.isNullOrEmpty()) {
                        openAccountModule.applyGeolocation(null)
                        GlobalState.AppLogger.getLogger().log("No address returned from geocoder", LogLevel.WARN, entryType = EntryType.OPENACCOUNT_ENTRY)
                    } else {
                        openAccountModule.applyGeolocation(locationResults[0])
                    }
                }
            } catch (e: Exception) {
                // A geocoder exception, such as an I/O failure or out-of-range coordinates, also
                // applies null.
                openAccountModule.applyGeolocation(null)
                GlobalState.AppLogger.getLogger().log("Error returned from geocoder", LogLevel.ERROR, LogFieldFactory.buildField("Error", e.message ?: ""), entryType = EntryType.OPENACCOUNT_ENTRY)
            }
        }

        internal class ReverseGeocodeListener(private val openAccountModule: OpenAccountModule) : Geocoder.GeocodeListener {
            override fun onGeocode(addresses: MutableList<Address>) {
                if (addresses.isEmpty()) {
                    openAccountModule.applyGeolocation(null)
                    GlobalState.AppLogger.getLogger().log("No address returned from geocoder", LogLevel.WARN, entryType = EntryType.OPENACCOUNT_ENTRY)
                } else {
                    openAccountModule.applyGeolocation(addresses[0])
                }
            }

            override fun onError(errorMessage: String?) {
                openAccountModule.applyGeolocation(null)
                GlobalState.AppLogger.getLogger().log("Error returned from geocoder", LogLevel.ERROR, LogFieldFactory.buildField("Error", errorMessage ?: ""), entryType = EntryType.OPENACCOUNT_ENTRY)
            }
        }
    }
}
