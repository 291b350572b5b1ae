package session

import geolocation.LocationListener

/**
 * The app's location session: it tells its location listeners the outcome of each check.
 */
interface AppSession {
    fun addLocationListener(listener: LocationListener)
    fun removeLocationListener(listener: LocationListener)
}
