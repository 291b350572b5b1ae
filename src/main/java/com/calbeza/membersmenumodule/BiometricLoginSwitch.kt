package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.loginmodule.LoginType
import com.calbeza.loginmodule.SessionManager

/**
 * Switch row that turns biometric login on and off through [SessionManager].
 */
open class BiometricLoginSwitch(context: Context) : LabeledSwitchRow(context), MembersMenuLoginListener {

    override var loginType = LoginType.Biometric

    /**
     * The tap handler is set only here. Until this runs, tapping the switch changes nothing.
     */
    fun bindListeners() {
        SessionManager.getInstance().addListener(this)
        GlobalState.getLazyHandlerTwo().addListener(this)

        // Each tap flips the state. The switch moves first, then SessionManager is updated, then
        // the toggle is reported with the new value.
        switchButton.setTapHandler {
            if (SessionManager.getInstance().isBiometricLoginEnabled()) {
                switchLogin()
                SessionManager.getInstance().disableBiometricLogin()
                reportToggle("EnableBiometricLogin", false)
            } else {
                toggle()
                SessionManager.getInstance().enableBiometricLogin()
                reportToggle("EnableBiometricLogin", true)
            }
        }
    }

    final override fun onDismiss() {}
    final override fun onReset() {}

    final override fun toggle() = switchButton.toggleOn()

    final override fun switchLogin() = switchButton.toggleOff()
}
