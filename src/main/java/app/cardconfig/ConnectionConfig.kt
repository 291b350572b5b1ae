/*
 * Holds one connection's mutable settings: domain, API location, connection detail lists, session,
 * retry and visibility flags, and geo-compliance restart options. Only the domain property has
 * behaviour, notifying an optional listener whenever it is set.
 */
package app.cardconfig

import com.calbeza.gen6.net.ConnectionDetails
import java.net.URL

class ConnectionConfig(
    var featureFolder: String?,
    domain: URL,
    apiLocation: String,
    connectionDetails: ArrayList<ConnectionDetails>,
    privateConnectionDetails: ArrayList<ConnectionDetails>,
    listener: ConfigCallback? = null,
) {
    var domain: URL = domain
        set(value) {
            listener?.onDomainChanged()
            field = value
        }

    var apiLocation: String = apiLocation
    var connectionDetails: ArrayList<ConnectionDetails> = connectionDetails
    var privateConnectionDetails: ArrayList<ConnectionDetails> = privateConnectionDetails
    var listener: ConfigCallback? = listener
    var redirectUrl: URL? = null
    var sessionToken: String? = null
    var cached: Boolean = false
    var threshold: Float? = null
    var timeout: Float? = null
    var retryEnabled: Boolean = false
    var sticky: Boolean = false
    var refreshing: Boolean = false
    var visible: Boolean = false
    var secure: Boolean = false
    /** The casino site's address and subdomain, from the gaming configuration (CasinoWebsiteView). */
    var casinoUrl: URL? = null
    var casinoSubdomain: String? = null

    /** Geo-compliance restart settings from the app config's feature flags (GeolocationService). */
    var xpointAndroidRestartTime: Float? = null
    var xpointAndroidRestartTimerEnabled: Boolean = false
    var radarAndroidRestartTime: Float? = null
    var radarAndroidRestartTimerEnabled: Boolean = false
    var xpointAndroidPendingOnTtlExpiryEnabled: Boolean = false
    var radarAndroidPendingOnTtlExpiryEnabled: Boolean = false
    var xpointPlayIntegrityBypassEnabled: Boolean = false
}
