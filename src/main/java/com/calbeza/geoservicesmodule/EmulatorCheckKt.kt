/*
 * Decides from android.os.Build properties whether the app runs on an emulator. It returns true
 * when every property of the sdk_gphone set matches together, or when any single heuristic in a
 * broader list matches.
 */
package com.calbeza.geoservicesmodule

import android.os.Build

/**
 * Every comparison is case-sensitive except the Xiaomi check. Because && binds tighter than ||, a
 * QC_Reference_Phone board counts only when the manufacturer is not Xiaomi.
 */
internal fun isEmulator(): Boolean {
    // EMULATOR FINGERPRINT
    if (Build.FINGERPRINT.startsWith("google/sdk_gphone_")
        && Build.FINGERPRINT.endsWith(":user/release-keys")
        && Build.MANUFACTURER == "Google" && Build.PRODUCT.startsWith("sdk_gphone_") && Build.BRAND == "google"
        && Build.MODEL.startsWith("sdk_gphone_")
    ) return true

    // Other known emulator build properties
    return (Build.FINGERPRINT.startsWith("unknown")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.FINGERPRINT.contains("generic")
            || "QC_Reference_Phone" == Build.BOARD && !Build.MANUFACTURER.equals(
        "Xiaomi",
        ignoreCase = true
    )
            || Build.MANUFACTURER.contains("Genymotion")
            || Build.HOST.startsWith("Build")
            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
            || "google_sdk" == Build.PRODUCT)
}
