package com.calbeza.loginmodule

import app.dispatch.LoginView
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.sportsbook.App

/**
 * Handler of the standard login type: a login request opens the user-name and password form
 * ([LoginView]) as a popup over the current screen.
 */
class LoginModule : SetupViewListener {

    // One form for all handlers: the login manager makes a new handler whenever it reads the login type again.
    private companion object { var loginView: LoginView? = null }

    override fun onError(type: LoginMode) {
        if (GlobalState.lazyHandlerTwo.isLoggedIn || loginView?.let { PopupManager.isPopupShown(it) } == true) return
        val activity = App.currentActivity ?: return
        loginView = LoginView(activity).also { PopupManager.addPopupWithDarkwash(it) }
    }

    override fun close() {
        loginView?.hideLogin()
        loginView = null
    }

    override fun onShown() {
    }

    override fun onBack() {
    }

    override fun onComplete() {
    }
}
