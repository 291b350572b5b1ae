// Stand-in for the outside OAuth sign-in service's configuration (no registry serves it): a provider signed in outside the app.
package oauthconfig

/** A provider signed in in the external browser, which only redirects the browser back to [siteUrl] + the callback path. */
class ExternalAuthConfigPair(siteUrl: String) : ProviderConfigPair(CallbackConfig(siteUrl + CALLBACK_PATH), null)
