package com.calbeza.mainmodule.tabs.mybets

/**
 * Callback for tap events originating from a child [com.calbeza.gen6.ui.ComponentView] that needs
 * to communicate upward to its parent without holding a direct reference to it.
 */
fun interface LoginTapListener {
    /**
     * Invoked by MyBetsLoginButton's tap handler. MyBetsLoginView forwards it to its delegate.
     */
    fun onLoginTapped()
}
