/*
 * Collects the outcomes of location checks into a list that is exposed as a read-only StateFlow,
 * kept in the order the LocationListener callbacks arrive. The store registers itself with the
 * session when it is constructed. reset empties the list, unregisters the store and clears the
 * lock flag, so one store can serve another round.
 */
package com.calbeza.feature.startup.domain

import session.AppSession
import geolocation.LocationListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class GeoLocationStore(
    private val geoLocationRepository: AppSession
): LocationListener {

    /**
     * Each callback appends one entry, so duplicates are kept, and an empty list means nothing has
     * been reported yet.
     */
    private val resultsState = MutableStateFlow<List<LocationCheckResult>>(listOf())
    val results = resultsState.asStateFlow()

    private var locked = false

    init {
        geoLocationRepository.addLocationListener(this)
    }

    val isLocked: Boolean
        get() = locked

    fun reset() {
        resultsState.value = listOf()
        geoLocationRepository.removeLocationListener(this)
        locked = false
    }

    override fun addValidLocation() {
        // update retries its lambda until the swap succeeds, so results reported at the same time
        // are not lost.
        resultsState.update { list -> list + LocationCheckResult.ValidLocation }
    }

    override fun addInvalidLocation() {
        resultsState.update { list -> list + LocationCheckResult.InvalidLocation }
    }

    override fun addServicesDisabled() {
        resultsState.update { list -> list + LocationCheckResult.ServicesDisabled }
    }

    override fun addPreciseLocationDisabled() {
        resultsState.update { list -> list + LocationCheckResult.PreciseLocationDisabled }
    }

    override fun addTelephonyCheckFailed() {
        resultsState.update { list -> list + LocationCheckResult.TelephonyCheckFailed }
    }

    override fun addAcceptedByUser() {
        resultsState.update { list -> list + LocationCheckResult.AcceptedByUser }
    }

    // Not recorded as a result.
    override fun onLocationUpdated() {}

    /**
     * Only the flag changes here; the callbacks above keep appending after lock.
     */
    override fun lock() {
        locked = true
    }
}
