/*
 * Allows the AU launch only while the current time lies inside a fixed window and the last stored
 * domain ends with ".com.au".
 */
package com.calbeza.feature.startup

import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import java.util.Date

/**
 * Startup visibility gate for AU launch.
 */
object AuLaunchGate {

    private val windowStart = Date(1763557200000L) // 2025-11-19 13:00:00 UTC
    private val windowEnd   = Date(1767801600000L) // 2026-01-07 16:00:00 UTC

    private fun isWithinWindow(now: Date = Date()): Boolean {
        // Both bounds are inclusive, so a time equal to either end counts as inside.
        return !now.before(windowStart) && !now.after(windowEnd)
    }

    private fun isAustralianDomain(): Boolean {
        // A missing preference yields null, which fails the == true check.
        return UserPreferences.getStringPref(PreferenceKey.LAST_DOMAIN)?.lowercase()?.endsWith(".com.au") == true
    }

    fun isAuLaunchAllowed(): Boolean = isWithinWindow() && isAustralianDomain()
}
