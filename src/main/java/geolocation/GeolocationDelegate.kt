package geolocation

import session.AppSessionDelegate

/**
 * A setup screen that follows the location check (LocationSetupView). It is registered with the
 * session (GeolocationService) as an AppSessionDelegate; the session's outcomes reach the
 * screen's handlers through the defaults below.
 */
interface GeolocationDelegate : AppSessionDelegate {
    fun onLocationRetry()
    fun onPermissionRequired()
    fun onPermissionDenied()
    fun onLocationChanged()
    fun onLocationGranted()
    fun onLocationServicesDisabled()
    fun onPreciseLocationDisabled()

    override fun onLocationReady() = onLocationGranted()
    override fun onLocationPartial() = onPreciseLocationDisabled()
    override fun onLocationRefreshed() = onLocationChanged()
}
