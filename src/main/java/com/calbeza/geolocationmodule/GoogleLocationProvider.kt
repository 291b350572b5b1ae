/*
 * Gets the device location from the fused location client and hands it to the base class for
 * geocoding. startLocating checks location settings first. On success it asks for the last known
 * location and starts continuous updates. On failure it either asks MainActivity to show a
 * resolution or falls back to the default. A null or failed last location starts a ten-second
 * timer that reports GB unless an update arrives first; the timer and its flag share the
 * provider's monitor with the update callback.
 */
package com.calbeza.geolocationmodule

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.HandlerThread
import com.calbeza.gen6.data.GlobalState
import com.calbeza.sportsbook.IntentListener
import com.calbeza.sportsbook.MainActivity
import com.calbeza.sportsbook.PermissionType
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import geolocation.LocationResult2
import logging.EntryType
import logging.LogLevel
import java.util.Timer
import java.util.TimerTask

@SuppressLint("MissingPermission")
class GoogleLocationProvider(
    context: Context,
    delegate: LocationDelegate,
) : BaseLocationProvider(context, delegate), IntentListener {

    companion object {
        /**
         * Delay before the timeout task reports GB if no update has come in.
         */
        private const val TIMEOUT_MS = 10_000L
    }

    override val providerName: String = "G"
    private var timer: Timer? = null
    /**
     * Volatile because the update callback writes it under the lock while the Timer thread reads
     * it without one.
     */
    @Volatile
    private var locationReceived = false
    /**
     * Stops startLocationUpdates from registering a second callback and thread; only onDestroy
     * resets it.
     */
    private var updatesActive = false
    private var updatesThread: HandlerThread? = null

    private val locationRequest = LocationRequest.create().apply {
        priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        interval = 10000L // return results every 10 seconds
        fastestInterval = 10000L // no more than one result per 10 seconds
    }

    private val settingsRequest = LocationSettingsRequest.Builder()
        .addLocationRequest(locationRequest)
        .setAlwaysShow(true)
        .build()

    private val settingsClient = LocationServices.getSettingsClient(context)
    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

    /**
     * Runs on the updates HandlerThread's looper. Each result first marks a location as received
     * and cancels any pending timeout. It then geocodes the last location, and a result with no
     * location falls back to the default.
     */
    inner class LocationResultCallback(private val locationDelegate: LocationDelegate) : LocationCallback() {

        override fun onLocationResult(res: LocationResult) {
            // Locks the same monitor as the @Synchronized startTimeoutTimer, so cancelling cannot
            // interleave with scheduling a new timer.
            synchronized(this@GoogleLocationProvider) {
                locationReceived = true
                timer?.let {
                    it.cancel()
                    timer = null
                }
            }

            val location = res.lastLocation
            if (location != null) {
                geocodeLocation(location)
            } else {
                GlobalState.logger.log(
                    message = "Failed to get location. Defaulting to .com",
                    level = LogLevel.WARN,
                    entryType = EntryType.GEOLOCATION_ENTRY
                )
                locationDelegate.onFallbackToDefault()
            }
        }
    }

    /**
     * Lazy, so one instance is passed to both requestLocationUpdates and removeLocationUpdates; a
     * new object would not unregister the registered one.
     */
    private val locationCallback: LocationCallback by lazy {
        LocationResultCallback(delegate)
    }

    /**
     * Uses the cached last known location when there is one; otherwise it starts the timeout,
     * which also makes sure updates are running.
     */
    private fun requestLastLocation() {
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location: Location? ->
                if (location == null) {
                    GlobalState.logger.log(
                        message = "Last location returned null. Re-locating",
                        level = LogLevel.INFO,
                        entryType = EntryType.GEOLOCATION_ENTRY
                    )
                    startTimeoutTimer()
                } else {
                    geocodeLocation(location)
                }
            }
            .addOnFailureListener { failure ->
                GlobalState.logger.log(
                    message = "Last location failed. Re-locating",
                    level = LogLevel.INFO,
                    entryType = EntryType.GEOLOCATION_ENTRY
                )
                startTimeoutTimer()
            }
    }

    @Synchronized
    private fun startTimeoutTimer() {
        // Replaces any earlier timer, so repeated calls keep only one pending timeout and restart
        // the ten-second window.
        timer?.cancel()
        timer = null
        locationReceived = false

        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // Checked on the Timer thread. An update arriving within 10_000 ms sets the
                    // flag and cancels the timer, so GB is reported only when nothing came in.
                    if (!locationReceived) {
                        GlobalState.logger.log(
                            "Geolocation timed out. Defaulting to GB",
                            level = LogLevel.WARN,
                            entryType = EntryType.GEOLOCATION_ENTRY
                        )
                        delegate.onLocationResult(
                            locationResult = LocationResult2(
                                countryCode = "GB",
                                provider = "GoogleLocationProvider"
                            )
                        )
                    }
                }

            }, TIMEOUT_MS)
        }

        startLocationUpdates()
    }

    override fun onResume() = Unit

    /**
     * Updates keep running through a pause; they restart here only when none are active, as after
     * onDestroy.
     */
    override fun onPause() {
        if (!updatesActive) {
            startLocationUpdates()
        }
    }

    override fun onDestroy() {
        // Unregisters, then clears updatesActive so a later startLocationUpdates can register
        // again on a new thread.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        updatesActive = false
        updatesThread?.quitSafely()
        updatesThread = null
        synchronized(this) {
            timer?.cancel()
            timer = null
        }
    }

    private fun handleSettingsSuccess(response: LocationSettingsResponse) {
        // All location settings are satisfied. The client can initialize
        // location requests here.
        requestLastLocation()
        // Runs alongside requestLastLocation, so either a cached location or the first update may
        // reach geocodeLocation first.
        startLocationUpdates()
    }

    private fun handleSettingsFailure(exception: Exception) {
        // Any status code other than the two below falls back to the default.
        val apiException = exception as ApiException
        when (apiException.statusCode) {
            // The status is wrapped so MainActivity can start the system resolution flow tagged as
            // a geolocation request; no default is applied on this path.
            CommonStatusCodes.RESOLUTION_REQUIRED -> {
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                MainActivity.requestResolution(
                    ResolvableApiException(apiException.status),
                    context,
                    PermissionType.GEOLOCATION
                )
            }

            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                // Location settings are not satisfied. However, we have no way
                // to fix the settings so we won't show the dialog.
                GlobalState.logger.log(
                    message = "Unsupported location settings",
                    level = LogLevel.WARN,
                    entryType = EntryType.GEOLOCATION_ENTRY
                )
                delegate.onFallbackToDefault()
            }

            else -> {
                GlobalState.logger.log(
                    message = "Location settings check failed",
                    level = LogLevel.WARN,
                    entryType = EntryType.GEOLOCATION_ENTRY
                )
                delegate.onFallbackToDefault()
            }
        }
    }

    override fun startLocating() {
        // Entry point: nothing is requested until the settings check answers, and both outcomes
        // are handled asynchronously.
        val locationSettingsResponse = settingsClient.checkLocationSettings(settingsRequest)

        locationSettingsResponse
            .addOnSuccessListener { locationSettingsResponse ->
                handleSettingsSuccess(locationSettingsResponse)
            }
            .addOnFailureListener { exception ->
                handleSettingsFailure(exception)
            }
    }

    /**
     * Registers only once; any call while updatesActive is true does nothing.
     */
    private fun startLocationUpdates() {
        if (!updatesActive) {
            updatesActive = true

            // A dedicated thread's looper receives the callbacks, which keeps them off the main
            // thread.
            val handlerThread = HandlerThread("GoogleLocationRequests")
            handlerThread.start()
            updatesThread = handlerThread

            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                handlerThread.looper
            )

            // Deliver any batched locations right away
            fusedLocationClient.flushLocations()
        }
    }
}
