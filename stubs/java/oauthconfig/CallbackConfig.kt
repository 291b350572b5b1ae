// Stand-in for the outside OAuth sign-in service's configuration (no registry serves it): one return url.
package oauthconfig

/** A url the provider sends the user back to once the sign-in is done. */
class CallbackConfig(val callbackUrl: String?)
