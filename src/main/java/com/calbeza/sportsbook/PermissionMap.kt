/*
 * Maps each PermissionType to the Android manifest permissions it needs, and getPermissions
 * returns that single shared map. GEOLOCATION asks for both coarse and fine location.
 * PLAY_SERVICES has no entry, so a lookup for it gives null.
 */
package com.calbeza.sportsbook

import android.Manifest

private val permissionsByType: Map<PermissionType, Array<String>> = mapOf(
    PermissionType.GEOLOCATION to arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    ),
    PermissionType.RECORD_AUDIO to arrayOf(Manifest.permission.RECORD_AUDIO),
    PermissionType.CAMERA to arrayOf(Manifest.permission.CAMERA),
    PermissionType.POST_NOTIFICATIONS to arrayOf(Manifest.permission.POST_NOTIFICATIONS)
)

fun getPermissions(): Map<PermissionType, Array<String>> {
    return permissionsByType
}
