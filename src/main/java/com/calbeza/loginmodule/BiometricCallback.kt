/*
 * Interface with two outcomes that PinSetupRequester reports to when biometric PIN setup ends.
 */
package com.calbeza.loginmodule

interface BiometricCallback {
    fun onSuccess()
    fun onFailure()
}
