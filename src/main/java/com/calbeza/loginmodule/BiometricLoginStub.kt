/*
 * Starts a plain login through LoginHelper, at construction and again on onError, but only while
 * no user is logged in and no login is pending. It offers no biometric set-up: the other callbacks
 * are empty, and close hides currentLoginDialog when one is set.
 */
package com.calbeza.loginmodule

import com.calbeza.gen6.data.GlobalState
import app.dispatch.LoginView
import app.member.LoginController

class BiometricLoginStub constructor(loginAPI: LoginController) : SetupViewListener {

    private var biometricLogin: LoginHelper = LoginHelper(loginAPI)
    private var currentLoginDialog: LoginView? = null

    override fun onComplete() {

    }

    override fun onError(type: LoginMode) {
        if (!GlobalState.lazyHandlerTwo.isLoggedIn && !GlobalState.lazyHandlerTwo.isLoginPending) {
            biometricLogin.startLogin()
        }
    }
    override fun onShown() {
    }

    /**
     * biometricLogin is declared above this block, so Kotlin's declaration-order initialization
     * has already built it when the block runs.
     */
    init {
        if (!GlobalState.lazyHandlerTwo.isLoggedIn && !GlobalState.lazyHandlerTwo.isLoginPending) {
            biometricLogin.startLogin()
        }
    }

    override fun onBack() {

    }

    override fun close() {
        currentLoginDialog?.hideLogin()
    }
}
