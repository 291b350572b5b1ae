// Stand-in for the outside OAuth sign-in service's configuration (no registry serves it): a provider without an app.
package oauthconfig

/** A provider that only redirects the browser back to [siteUrl] + the callback path. */
class StandardConfigPair(siteUrl: String) : ProviderConfigPair(CallbackConfig(siteUrl + CALLBACK_PATH), null)
