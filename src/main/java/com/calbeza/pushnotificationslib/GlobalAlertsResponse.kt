/*
 * Carries an integer flag and whether any alerts are active, with no defaults.
 */
package com.calbeza.pushnotificationslib

import com.calbeza.gen6.data.DataModel

@DataModel
data class GlobalAlertsResponse(
        var flag: Int,
        var hasActiveAlerts: Boolean
)
