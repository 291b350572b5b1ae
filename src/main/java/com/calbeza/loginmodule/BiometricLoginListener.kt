/*
 * Declares two callbacks: one asks for biometric set-up to begin, the other reports a failed
 * attempt.
 */
package com.calbeza.loginmodule

interface BiometricLoginListener {
    fun onSetupRequested()

    fun onAttemptFailed()
}
