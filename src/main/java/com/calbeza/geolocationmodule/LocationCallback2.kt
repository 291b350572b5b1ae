/*
 * Location lookup callback: onLocationResult delivers a LocationResult2, and onFailure reports
 * failure without detail.
 */
package com.calbeza.geolocationmodule

import geolocation.LocationResult2

interface LocationCallback2 {
    fun onLocationResult(result: LocationResult2)
    fun onFailure()
}
