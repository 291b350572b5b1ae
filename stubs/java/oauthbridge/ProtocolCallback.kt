// Stand-in for the outside OAuth sign-in service's protocol bridge (no registry serves it).
package oauthbridge

/** Takes over a sign-in step url that the provider handles itself. */
interface ProtocolCallback {
    fun handle(url: String)
}
