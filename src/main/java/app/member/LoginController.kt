/*
 * Contract for a login component that takes passcodes, credentials, URL parameters or a domain
 * redirect, and reports back through a weakly held LoginCallback.
 */
package app.member

import java.lang.ref.WeakReference
import java.net.URL

interface LoginController {

    fun verifyPasscode(passcode: String)

    fun setPasscode(passcode: String)

    /**
     * The weak reference lets the callback be collected, so callers must expect get() to return
     * null.
     */
    var delegate: WeakReference<LoginCallback>?

    fun setAutoLogin(autoLogin: Boolean)

    fun loginWithCredentials(username: String, password: String, kmlSelected: Boolean)

    fun loginWithParams(urlVariables: Map<String, String>?)

    fun redirectToDomain(urlVariables: Map<String, String>?, newDomain: URL)

    fun setCountryId(countryId: String?)

    fun isReady(): Boolean

    fun getSessionToken(): String?

    fun logout()
}
