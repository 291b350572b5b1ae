package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.loginmodule.RemovalHandler
import com.calbeza.loginmodule.SessionManager

/**
 * Switch row that turns biometric login on and off through [SessionManager].
 */
open class BiometricLoginSwitch(context: Context) : LabeledSwitchRow(context), MembersMenuLoginListener {

    override var loginType = RemovalHandler.KML

    /**
     * The tap handler is set only here. Until this runs, tapping the switch changes nothing.
     */
    fun bindListeners() {
        SessionManager.instance.addDelegate(this)
        GlobalState.lazyHandlerTwo.addListener(this)

        // Each tap flips the state. The switch moves first, then SessionManager is updated, then
        // the toggle is reported with the new value.
        switchButton.setTapHandler {
            if (SessionManager.instance.isBiometricsEnabled) {
                switchLogin()
                // onShown of the biometric handler: the token is reverted, biometric login off
                SessionManager.instance.startFingerprint()
                reportToggle("EnableBiometricLogin", false)
            } else {
                toggle()
                // onComplete of the biometric handler: biometric setup
                SessionManager.instance.cancelFingerprint()
                reportToggle("EnableBiometricLogin", true)
            }
        }
    }

    final override fun onDismiss() {}
    final override fun onReset() {}

    final override fun toggle() = switchButton.toggleOn()

    final override fun switchLogin() = switchButton.toggleOff()

    override fun refreshSwitch() = refreshIfDefault()
}
