package com.calbeza.membersmenumodule

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.loginmodule.LoginStateListener
import com.calbeza.loginmodule.RemovalHandler
import com.calbeza.loginmodule.SessionManager

internal interface MembersMenuLoginListener : LoginStateListener, SwitchButtonOwner, UserPropertyListener {

    /**
     * Used by the implementing class to determine the type of login that it will load.
     */
    var loginType: RemovalHandler

    /**
     * Calls [switchLogin] for a different login type, otherwise [toggle].
     */
    override fun onLoginTypeChanged(newLoginType: RemovalHandler) {
        // Selecting the type this listener already holds only toggles the local switch; any other
        // type switches the whole login.
        if (loginType != newLoginType) {
            switchLogin()
        } else {
            toggle()
        }
    }

    /**
     * Does nothing by default.
     */
    fun onShown() {
    }

    /**
     * Fully switches the split login.
     */
    fun switchLogin()

    /**
     * Toggles the local switch without switching the login state
     */
    fun toggle()

    /**
     * Does nothing by default.
     */
    fun onHidden() {
    }

    /**
     * Refreshes the local switch when [loginType] is the login type of the [SessionManager] instance.
     */
    fun refreshIfDefault() {
        // Only the listener whose type matches the session's default refreshes, so the others
        // leave their switch as it is.
        if (loginType == SessionManager.instance.loginType) {
            switchButton.snapToOn()
        }
    }

    /**
     * Refreshes the local switch.
     */
    fun refreshSwitch()

    /**
     * Shows the local switch button.
     */
    fun showSwitchButton() { switchButton.visible = true }

    /**
     * Hides the local switch button.
     */
    fun hideSwitchButton() { switchButton.visible = false }

    // Stops listening once the user is logged out.
    override fun onLoggedInChanged(user: User, newValue: Boolean) {
        // Logging in keeps both registrations; only a logout detaches from the user and from the
        // session manager.
        if (!newValue) {
            GlobalState.user.removeListener(this)
            SessionManager.instance.removeDelegate(this)
        }
    }
}
