/*
 * Determines the device's location by trying enabled system location providers one at a time,
 * falling back to the delegate's default when none yields a fix. startLocating fills
 * pendingProviders and pops the last entry into requestLocation, which arms a 10-second timeout
 * and asks LocationManager for a fix. A fix arriving through applyLocation or onLocationChanged
 * cancels the timeout, sets locationFound and geocodes it. A null fix or an expired timeout pops
 * the next provider, and an empty list ends in onFallbackToDefault; all these paths share the
 * searching and locationFound flags and the timeout task.
 */
package com.calbeza.geolocationmodule

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import com.calbeza.gen6.data.GlobalState
import com.calbeza.sportsbook.IntentListener
import java.util.Timer
import java.util.TimerTask
import logging.EntryType
import logging.LogLevel
import logfields.LogFieldFactory

class AndroidLocationProvider(context: Context, delegate: LocationDelegate): BaseLocationProvider(context, delegate), LocationListener, IntentListener {

    override val providerName = "A"
    /**
     * Null when the service is unavailable; startLocating then falls back to the default, and each
     * LocationManager call elsewhere is skipped.
     */
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    private var searching = false
    private var locationFound = false

    private val cancellationSignal = CancellationSignal()

    private var locationTimeout: TimerTask? = null

    private var timeoutTimer: Timer? = null

    //Stacks of location providers
    private val pendingProviders = mutableListOf<String>()

    companion object {

        //Constants
        private const val LOCATION_TIMEOUT_MS = 10000L
        // Zero disables distance filtering, so update frequency depends only on the 10000 ms
        // interval.
        private const val MIN_DISTANCE_M = 0F

        //Static Location Result Delivery
        fun onCurrentLocation(instance: AndroidLocationProvider, provider: String, location: Location?) {
            applyLocation(instance, provider, location)
        }

        // A non-null fix is geocoded and then kept fresh by subscribing to ongoing updates from
        // the same provider; a null fix moves on to the next pending provider, or to the default
        // when none remain.
        private fun applyLocation(instance: AndroidLocationProvider, provider: String, location: Location?) {
            instance.locationTimeout?.cancel()
            instance.searching = false
            if (location != null) {
                instance.locationFound = true
                instance.geocodeLocation(location)
                instance.locationManager?.requestLocationUpdates(
                    provider,
                    LOCATION_TIMEOUT_MS,
                    MIN_DISTANCE_M,
                    instance
                )
            } else if(instance.pendingProviders.isNotEmpty()) {
                // Taking from lastIndex treats the list as a stack, so providers are tried in
                // reverse of the order getProviders returned.
                instance.requestLocation(instance.pendingProviders.removeAt(instance.pendingProviders.lastIndex))
            } else {
                instance.delegate.onFallbackToDefault()
            }
        }

    }

    @SuppressLint("MissingPermission")
    private fun requestLocation(provider: String) {
        // Cancelling the old task keeps a stale timeout from advancing to another provider while
        // this one is tried.
        if(searching) {
            searching = false
            locationTimeout?.cancel()
        }

        searching = true;

        // Cancelling the previous Timer stops its thread; each request owns a fresh one.
        timeoutTimer?.cancel()
        val timer = Timer()
        timeoutTimer = timer
        val timeoutTask = object : TimerTask() {
            override fun run() {
                // Fires on the Timer's own thread 10 s later, hands the work to the main thread
                // and does nothing once any fix has arrived.
                Handler(Looper.getMainLooper()).post {
                    if(!locationFound) {
                        if(pendingProviders.isNotEmpty()) {
                            requestLocation(pendingProviders.removeAt(pendingProviders.lastIndex))
                        } else {

                            GlobalState.logger.log("Android Location Provider failed to locate. Falling back to default", LogLevel.WARN, entryType = EntryType.GEOLOCATION_ENTRY)

                            delegate.onFallbackToDefault()
                        }
                    }
                }
            }
        }
        timer.schedule(timeoutTask, LOCATION_TIMEOUT_MS)

        locationTimeout = timeoutTask

        // On API 30 and later a one-shot fix is requested; earlier versions subscribe to repeating
        // updates that reach onLocationChanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            locationManager?.getCurrentLocation(
                provider,
                cancellationSignal,
                context.mainExecutor,
                LocationConsumer(this, provider)
            )
        } else {
            locationManager?.requestLocationUpdates(
                provider,
                LOCATION_TIMEOUT_MS,
                MIN_DISTANCE_M,
                this
            )
        }
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onDestroy() {
        timeoutTimer?.cancel()
        locationManager?.removeUpdates(this)
    }

    override fun startLocating() {

        // run on the manager returns Unit, so the elvis branch runs only when locationManager is
        // null.
        locationManager?.run {
            pendingProviders.clear()
            pendingProviders.addAll(getProviders(true))
        } ?: run {
            delegate.onFallbackToDefault()
            return
        }

        if(pendingProviders.isEmpty()) {
            delegate.onFallbackToDefault()
            return
        }

        // Cleared so the new timeout chain can advance providers after an earlier search
        // succeeded.
        locationFound = false

        requestLocation(pendingProviders.removeAt(pendingProviders.lastIndex))
    }


    override fun onLocationChanged(location: Location) {
        locationTimeout?.cancel()
        searching = false
        locationFound = true
        geocodeLocation(location)
    }

    /**
     * Any provider being disabled ends the search with the default, even if other providers are
     * still pending.
     */
    override fun onProviderDisabled(provider: String) {
        GlobalState.logger.log("Android location provider disabled", LogLevel.INFO, LogFieldFactory.fieldOf("Provider", provider), entryType = EntryType.GEOLOCATION_ENTRY)
        searching = false
        locationTimeout?.cancel()
        locationFound = false
        delegate.onFallbackToDefault()
    }

    override fun onProviderEnabled(provider: String) {
    }
}
