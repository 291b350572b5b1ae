/*
 * Lists the outcomes GeoLocationStore records, one object per listener callback. The objects carry
 * no data, so any two equal outcomes compare equal.
 */
package com.calbeza.feature.startup.domain

sealed interface LocationCheckResult {
    data object ValidLocation : LocationCheckResult
    data object InvalidLocation : LocationCheckResult

    data object ServicesDisabled : LocationCheckResult
    data object PreciseLocationDisabled : LocationCheckResult
    data object TelephonyCheckFailed : LocationCheckResult
    data object AcceptedByUser : LocationCheckResult
}
