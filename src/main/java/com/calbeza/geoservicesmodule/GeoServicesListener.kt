package com.calbeza.geoservicesmodule

/**
 * Told how the geo-compliance service of a GeoServicesHelper gets on, from starting to stopping.
 */
interface GeoServicesListener {
    fun onServiceStarting()
    fun onServiceStarted()
    fun onTamperingDetected()
    fun onServiceStopped()
    fun onServiceUnavailable(errorCode: Int, errorReason: String?)
    fun onCounterReached(counterID: Int)
    fun onLocationUnverified()
    fun onOutOfBoundary()
}
