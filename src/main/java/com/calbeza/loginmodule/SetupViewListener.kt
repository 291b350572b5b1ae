package com.calbeza.loginmodule

/**
 * Setup view lifecycle callbacks; onError receives a LoginType.
 */
interface SetupViewListener {
    fun onShown()
    fun close()
    fun onBack()
    fun onComplete()
    fun onError(type: LoginType)
}
