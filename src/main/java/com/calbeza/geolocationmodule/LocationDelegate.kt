/*
 * Callbacks through which providers report a result or a fallback to the default.
 */
package com.calbeza.geolocationmodule

import geolocation.LocationResult2

interface LocationDelegate {
    fun onLocationResult(locationResult: LocationResult2)
    fun onLocationDisabled() {}
    fun onLocationTimeout()
    fun onFallbackToDefault()
}
