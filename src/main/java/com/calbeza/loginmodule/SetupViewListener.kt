package com.calbeza.loginmodule

/**
 * Setup view lifecycle callbacks; onError receives the [LoginMode] of a login request.
 */
interface SetupViewListener {
    fun onShown()
    fun close()
    fun onBack()
    fun onComplete()
    fun onError(type: LoginMode)
}
