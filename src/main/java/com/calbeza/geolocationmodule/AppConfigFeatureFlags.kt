/*
 * Holds feature switches and tuning numbers in one mutable data class, with every field nullable
 * and defaulting to null.
 */
package com.calbeza.geolocationmodule

import com.calbeza.gen6.data.DataModel

/**
 * Data class equality and copy cover all eleven fields, and a null field stays distinct from false
 * or zero; the country setting is a single String, not a list.
 */
@DataModel
internal data class AppConfigFeatureFlags (
    var blobStreamingEnabled: Boolean? = null,
    var newTcpInclLevel: Int? = null,
    var xpointAndroidRestartTime: Float? = null,
    var xpointAndroidRestartTimerEnabled: Boolean? = null,
    var radarAndroidRestartTime: Float? = null,
    var radarAndroidRestartTimerEnabled: Boolean? = null,
    var xpointAndroidPendingOnTtlExpiryEnabled: Boolean? = null,
    var radarAndroidPendingOnTtlExpiryEnabled: Boolean? = null,
    var xpointPlayIntegrityBypassEnabled: Boolean? = null,
    var webServerAuthenticationEnabledCountriesAndroidV2: String? = null,
    var webServerAuthenticationLoggingPercentAndroid: Float? = null
)
