package com.calbeza.feature.startup.ui

/**
 * Callback interface for notifying the host of the settings screen when the
 * user chooses to continue startup.
 */
internal interface StartupSettingsListener {
    /**
     * Called on every Continue Startup click while attached. Either of the two rows can trigger
     * it.
     */
    fun onDismissRequested()
}
