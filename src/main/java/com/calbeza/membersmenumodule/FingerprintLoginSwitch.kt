package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.biometricloginmodule.biometrics.BiometricLogin
import com.calbeza.loginmodule.RemovalHandler
import com.calbeza.loginmodule.SessionManager

/**
 * Biometric login switch that is only set up when the device can use biometrics.
 */
class FingerprintLoginSwitch(context: Context) : BiometricLoginSwitch(context) {

    override var loginType = RemovalHandler.AndroidFingerprint

    override fun onFirstAttach() {
        // Both the session and the device must support biometrics. Otherwise there is no base
        // setup, no listeners and no tap handler.
        if (SessionManager.instance.hasTouch && BiometricLogin.instance.isBiometricAvailable(context)) {
            super.onFirstAttach()
            bindListeners()
            refreshSwitch()
        }
    }
}
