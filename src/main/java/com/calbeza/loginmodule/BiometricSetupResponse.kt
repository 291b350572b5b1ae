/*
 * Holds a biometric setup reply with an optional result flag, message and pin, each defaulting to
 * null.
 */
package com.calbeza.loginmodule

data class BiometricSetupResponse(
    val result: Boolean? = null,
    val message: String? = null,
    val pin: String? = null
)
