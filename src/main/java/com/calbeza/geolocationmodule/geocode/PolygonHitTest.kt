/*
 * Decides whether a latitude/longitude point lies inside a closed outline by casting a ray toward
 * greater longitude and counting the edges it crosses, where an odd count means inside.
 * containsPointInPolygons walks one PolyCollection. containsPointInCountry walks a Country's own
 * points, and OfflineGeocoder uses it when a country has no polygons.
 */
package com.calbeza.geolocationmodule.geocode

import geodata.Country
import geodata.PolyCollection

// Ray-casting point-in-polygon tests.
internal class PolygonHitTest {
    companion object {
        fun containsPointInPolygons(polyCollection: PolyCollection, lat: Float, longitude: Float): Boolean {
            // j starts at the last point, so the first edge closes the outline from the last point
            // back to the first. With no points the loop never runs and the result is false.
            var j = polyCollection.getCount() - 1
            var i = 0
            var c = false
            while (i < polyCollection.getCount()) {
                val ci = polyCollection.pointAt(i)
                val cj = polyCollection.pointAt(j)
                // A missing point drops both edges that touch it, because j then takes its index.
                if (ci == null || cj == null) {
                    j = i++
                    continue
                }
                // Only edges whose ends lie on opposite sides of lat count, so deltaLatitude is
                // never zero below. Take the square (0,0),(0,10),(10,10),(10,0) and the point
                // (5,5). Edge (0,10)-(10,10) crosses at longitude 10, and 5 < 10 toggles c. Edge
                // (10,0)-(0,0) crosses at 0 and does not. The result is true.
                if ((ci.getLatitude() > lat) != (cj.getLatitude() > lat)) {
                    val deltaLongitude: Float = cj.getLongitude() - ci.getLongitude()
                    val offsetLatitude: Float = lat - ci.getLatitude()
                    val deltaLatitude: Float = cj.getLatitude() - ci.getLatitude()
                    if (longitude < (deltaLongitude * offsetLatitude) / deltaLatitude + ci.getLongitude()) {
                        c = true xor c
                    }
                }
                j = i++
            }
            return c
        }

        fun containsPointInCountry(country: Country, lat: Float, longitude: Float): Boolean {
            var j: Int = country.pointCount() - 1
            var i = 0
            var c = false
            while (i < country.pointCount()) {
                val ci = country.point(i)
                val cj = country.point(j)
                // A null endpoint skips the edge, and because j still moves to i, the point's next
                // edge is skipped as well.
                if (ci != null && cj != null) {
                    if ((ci.getLatitude() > lat) != (cj.getLatitude() > lat)) {
                        val deltaLongitude: Float = cj.getLongitude() - ci.getLongitude()
                        val offsetLatitude: Float = lat - ci.getLatitude()
                        val deltaLatitude: Float = cj.getLatitude() - ci.getLatitude()
                        if (longitude < (deltaLongitude * offsetLatitude) / deltaLatitude + ci.getLongitude()) {
                            c = !c
                        }
                    }
                }
                j = i
                i++
            }
            return c
        }
    }
}
