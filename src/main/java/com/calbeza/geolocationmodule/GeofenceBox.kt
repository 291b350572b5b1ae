package com.calbeza.geolocationmodule

/**
 * An area, in degrees, inside a restricted country where the default site may still be offered.
 * The bounds are strict (isInGeofence), so a box whose minimum equals its maximum holds no point.
 */
open class GeofenceBox(
    val minLatitude: Float,
    val maxLatitude: Float,
    val minLongitude: Float,
    val maxLongitude: Float
)

/**
 * No such area is configured for this app, so the three boxes are empty and a restricted country
 * without a url always ends in onRestricted.
 */
class GeofenceBoxA : GeofenceBox(0f, 0f, 0f, 0f)

class GeofenceBoxB : GeofenceBox(0f, 0f, 0f, 0f)

class GeofenceBoxC : GeofenceBox(0f, 0f, 0f, 0f)
