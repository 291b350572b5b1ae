/*
 * Collects high-accuracy device location through the fused location client and passes each fix,
 * with a mock flag and a provider code, to the external method n. At most once every 30 seconds it
 * also reverse-geocodes the fix and passes state and country to the external method g, or the same
 * error code in both arguments. initialize creates a single instance whose constructor requests
 * updates at once if permission is held and registers with the process lifecycle, so updates stop
 * on pause and restart on resume. The cached last location and the update callback both feed
 * onNewLocation.
 */
package com.calbeza.ashes

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@Keep
class Alp private constructor(private val ctx: Context) : DefaultLifecycleObserver {

    companion object {
        /**
         * Updates every 10 s, no faster than every 5 s, with batches held back at most 15 s; these
         * are passed to the builder below.
         */
        private const val UPDATE_INTERVAL_MS = 10_000L
        private const val MIN_UPDATE_INTERVAL_MS = 5_000L
        private const val MAX_UPDATE_DELAY_MS = 15_000L

        /**
         * Only the application context is stored, because initialize passes applicationContext, so
         * no activity is retained.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: Alp? = null

        /**
         * Minimum gap between geocode requests, compared against lastGeocodeTime in onNewLocation.
         */
        private const val STALE_MS: Long = 30000L

        @JvmStatic
        fun initialize(context: Context) {
            // Double-checked locking: the volatile read skips the lock once set, and the second
            // check stops two threads that both saw null from each building an instance that
            // starts its own updates. Later calls do nothing, so a different context passed later
            // is ignored.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = Alp(context.applicationContext)
                    }
                }
            }
        }
    }

    /**
     * Wall-clock start time of the last geocode request; the initial 0 makes the first fix always
     * geocode.
     */
    @Volatile
    private var lastGeocodeTime: Long = 0L

    private external fun n(
        lat: Float,
        lon: Float,
        alt: Float,
        acc: Float,
        spd: Float,
        ts: Long,
        mock: Boolean,
        prov: Byte
    )

    private external fun g(state: String, country: String)

    private val locationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(ctx)

    /**
     * Update callbacks are delivered on this single thread, so fixes from requestLocationUpdates
     * are handled one at a time.
     */
    private val ex: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * geoEx exists only below API 33, where getFromLocation blocks and is moved onto its own
     * thread; on 33 and above the listener form is asynchronous.
     */
    private val geo: Geocoder?
    private val geoEx: ExecutorService? =
        if (Build.VERSION.SDK_INT < 33) Executors.newSingleThreadExecutor() else null

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(r: LocationResult) {
            // A batched result can hold several locations gathered within the 15 s delay; only the
            // newest is forwarded.
            r.lastLocation?.let { location ->
                onNewLocation(location)
            }
        }
    }

    /**
     * Property initializers run in declaration order before init, so this, ex and locationCallback
     * are set when init calls startLocationUpdates.
     */
    private val locationRequest: LocationRequest = LocationRequest.Builder(
        Priority.PRIORITY_HIGH_ACCURACY,
        UPDATE_INTERVAL_MS
    ).apply {
        setMinUpdateIntervalMillis(MIN_UPDATE_INTERVAL_MS)
        setMaxUpdateDelayMillis(MAX_UPDATE_DELAY_MS)
    }.build()

    init {
        geo = if (Geocoder.isPresent()) Geocoder(ctx) else null
        // Lifecycle observers have to be added on the main thread
        Handler(Looper.getMainLooper()).post {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        }
        startLocationUpdates()
    }

    /**
     * isMock exists from API 31; older releases use the deprecated isFromMockProvider.
     */
    private fun isMockLocation(location: Location): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            location.isMock
        } else {
            @Suppress("DEPRECATION")
            location.isFromMockProvider
        }

    /**
     * Either fine or coarse permission is enough to request updates.
     */
    private fun hasLocationPermission(): Boolean =
        ctx.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ctx.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    /**
     * Null or unrecognised provider names give 0.
     */
    private fun providerCode(s: String?): Byte = when (s) {
        LocationManager.GPS_PROVIDER -> 1
        LocationManager.FUSED_PROVIDER -> 2
        LocationManager.NETWORK_PROVIDER -> 3
        LocationManager.PASSIVE_PROVIDER -> 4
        else -> 0
    }

    private fun reverseGeocode(lat: Double, lon: Double) {
        val geocoder = geo
        if (geocoder == null) {
            g("ERR_NO_GEOCODER", "ERR_NO_GEOCODER")
            return
        }

        // Stamped before the request starts, so fixes arriving while it is in flight start no
        // second lookup within 30 s, and failed lookups are rate-limited too.
        lastGeocodeTime = System.currentTimeMillis()

        try {
            if (Build.VERSION.SDK_INT >= 33) {
                geocoder.getFromLocation(
                    lat,
                    lon,
                    1,
                    object : Geocoder.GeocodeListener {
                        override fun onError(errorMessage: String?) {
                            g("ERR_GEOCODER_API", "ERR_GEOCODER_API")
                        }

                        override fun onGeocode(addresses: MutableList<Address>) {
                            if (addresses.isNotEmpty()) {
                                // A missing field becomes "N/A". For example, adminArea null and
                                // countryCode "US" send ("N/A", "US"), while both fields missing
                                // counts as no address.
                                val state = addresses[0].adminArea ?: "N/A"
                                val country = addresses[0].countryCode ?: "N/A"
                                if (state == "N/A" && country == "N/A") {
                                    g("ERR_NO_ADDRESS", "ERR_NO_ADDRESS")
                                } else {
                                    g(state, country)
                                }
                            } else {
                                g("ERR_NO_ADDRESS", "ERR_NO_ADDRESS")
                            }
                        }
                    }
                )
            } else {
                geoEx?.execute {
                    try {
                        @Suppress("DEPRECATION")
                        val addresses = geocoder.getFromLocation(lat, lon, 1)
                        if (!addresses.isNullOrEmpty()) {
                            val state = addresses[0].adminArea ?: "N/A"
                            val country = addresses[0].countryCode ?: "N/A"
                            if (state == "N/A" && country == "N/A") {
                                g("ERR_NO_ADDRESS", "ERR_NO_ADDRESS")
                            } else {
                                g(state, country)
                            }
                        } else {
                            g("ERR_NO_ADDRESS", "ERR_NO_ADDRESS")
                        }
                    } catch (e: Exception) {
                        g("ERR_EXCEPTION", "ERR_EXCEPTION")
                    }
                }
            }
        } catch (e: Exception) {
            g("ERR_EXCEPTION", "ERR_EXCEPTION")
        }
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // Without permission nothing is requested; once permission is granted, updates start at
        // the next onResume.
        if (!hasLocationPermission()) return
        try {
            // The cached fix gives a position before the first update arrives. Task listeners run
            // on the main thread, so this call can overlap with fixes handled on ex.
            locationClient.lastLocation.addOnSuccessListener { location ->
                if (location != null) {
                    onNewLocation(location)
                }
            }

            // The same callback object is passed to removeLocationUpdates, which is what lets
            // stopLocationUpdates cancel this request.
            locationClient.requestLocationUpdates(locationRequest, ex, locationCallback)
        } catch (e: Exception) {
        }
    }

    private fun stopLocationUpdates() {
        try {
            locationClient.removeLocationUpdates(locationCallback)
        } catch (e: Exception) {
        }
    }

    private fun onNewLocation(l: Location) {
        n(
            l.latitude.toFloat(),
            l.longitude.toFloat(),
            l.altitude.toFloat(),
            l.accuracy.toFloat(),
            l.speed.toFloat(),
            l.time,
            isMockLocation(l),
            providerCode(l.provider)
        )
        // With the last geocode at 100000 ms, a fix at 125000 is skipped because 25000 ≤ 30000,
        // while one at 130001 starts a new lookup.
        if (System.currentTimeMillis() - lastGeocodeTime > STALE_MS) {
            reverseGeocode(l.latitude, l.longitude)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        startLocationUpdates()
    }

    override fun onPause(owner: LifecycleOwner) {
        stopLocationUpdates()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        stopLocationUpdates()
        // The executors are shut down only here; onPause leaves them running so onResume can reuse
        // ex.
        ex.shutdown()
        geoEx?.shutdown()
    }
}
