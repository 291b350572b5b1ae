package com.calbeza.loginmodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.sportsbook.App

/**
 * Handler of the passcode login type: a login request opens the passcode popup ([LoginView]).
 * Also turns passcode login off (the token is given up) and on (the passcode setup dialog).
 */
class PasscodeLogin : SetupViewListener {

    // One popup for all handlers: the login manager makes a new handler whenever it reads the login type again.
    private companion object { var passcodeView: LoginView? = null }

    override fun onError(type: LoginMode) {
        if (GlobalState.lazyHandlerTwo.isLoggedIn || passcodeView?.let { PopupManager.isPopupShown(it) } == true) return
        val activity = App.currentActivity ?: return
        passcodeView = LoginView(activity).also { PopupManager.addPopupWithDarkwash(it) }
    }

    /** Turns passcode login off. */
    override fun onShown() {
        SessionManager.instance.revertAuthToken()
    }

    /** Turns passcode login on: the user chooses a passcode. */
    override fun onComplete() {
        val activity = App.currentActivity ?: return
        PasscodeSetupDialogs.getInstance().showInfoDialog(activity)
    }

    override fun close() {
        passcodeView?.hideLogin()
        passcodeView = null
    }

    override fun onBack() {
    }
}
