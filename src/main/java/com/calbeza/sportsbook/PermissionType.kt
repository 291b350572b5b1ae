package com.calbeza.sportsbook

/**
 * Permission kinds, each with its own integer code. PermissionMap lists manifest permissions for
 * all of them except PLAY_SERVICES.
 */
enum class PermissionType(val code: Int) {
    GEOLOCATION(111),
    PLAY_SERVICES(2404),
    RECORD_AUDIO(102),
    CAMERA(200),
    POST_NOTIFICATIONS(201)
}
