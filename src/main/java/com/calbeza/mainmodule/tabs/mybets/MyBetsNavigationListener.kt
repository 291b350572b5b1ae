package com.calbeza.mainmodule.tabs.mybets

/**
 * Callback for navigation events originating from [MyBetsViewBase] child views.
 */
fun interface MyBetsNavigationListener {
    /**
     * Called from MyBetsLoginView.onLoginTapped when its login button is tapped.
     */
    fun onLoginRequested()
}
