package com.calbeza.loginmodule

import app.member.LoginCallback
import app.member.LoginController
import app.member.MembersResponse
import java.lang.ref.WeakReference

/**
 * Logs in again with the keep-me-logged-in token (the request [LoginController.logout] sends,
 * AuthenticationMethod 3) for the KML login type, and reacts to its outcome.
 */
class LoginHelper(private val loginAPI: LoginController) : LoginCallback {

    fun startLogin() {
        // The controller holds the delegate weakly; the login handler keeps this helper.
        loginAPI.delegate = WeakReference(this)
        loginAPI.logout()
    }

    /** Logged in: the login type and its handler are set up again from the new cookies. */
    override fun onDataReceived(result: ByteArray) {
        SessionManager.instance.reset()
    }

    /** The redirect after the login failed: the token is given up and the standard login opens. */
    override fun onDismiss() {
        SessionManager.instance.revertAuthTokenIfNeeded()
    }

    override fun onResult(result: MembersResponse) {
        // The redirect request that follows decides the outcome.
    }

    /** The token was refused: it is given up and the standard login opens. */
    override fun onResponse(response: MembersResponse?) {
        SessionManager.instance.revertAuthTokenIfNeeded()
    }
}
