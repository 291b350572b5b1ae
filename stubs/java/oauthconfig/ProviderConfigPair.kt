// Stand-in for the outside OAuth sign-in service's configuration (no registry serves it): the return urls of a provider.
package oauthconfig

/**
 * The return urls of one provider: [redirectConfig] for the browser redirect, [appSwitchConfig]
 * where the provider hands back from its own app (null when it has none).
 */
open class ProviderConfigPair(val redirectConfig: CallbackConfig?, val appSwitchConfig: CallbackConfig?) {
    operator fun component1(): CallbackConfig? = redirectConfig
    operator fun component2(): CallbackConfig? = appSwitchConfig

    companion object {
        /** The path the provider redirects to on the site's own host. */
        const val CALLBACK_PATH = "/oauth/external/callback"
    }
}
