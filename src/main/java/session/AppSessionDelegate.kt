package session

/**
 * Told what the location session (GeolocationService) finds. Every callback has an empty default,
 * so implementers override only the ones they act on.
 */
interface AppSessionDelegate {
    fun onStateChanged(state: String) {}
    fun onDomainChanged() {}
    fun onLocationRefreshed() {}
    fun onLocationReady() {}
    fun onLocationFailed() {}
    fun onLocationPartial() {}
    fun onNetworkCountryUnknown() {}
    fun onCountryMissing() {}
    fun onRestricted() {}
}
