// Stand-in for the outside OAuth sign-in service's configuration (no registry serves it): the bank-login provider.
package oauthconfig

/** The bank-login provider: only redirects the browser back to [siteUrl] + the callback path. */
class TrustlyConfigPair(siteUrl: String) : ProviderConfigPair(CallbackConfig(siteUrl + CALLBACK_PATH), null)
