package geolocation

/**
 * Told the outcome of each location check the app session runs (GeoLocationStore records them).
 */
interface LocationListener {
    fun addValidLocation()
    fun addInvalidLocation()
    fun addServicesDisabled()
    fun addPreciseLocationDisabled()
    fun addTelephonyCheckFailed()
    fun addAcceptedByUser()
    fun onLocationUpdated()
    fun lock()
}
