package com.calbeza.startupmodule

/**
 * Callbacks for refreshing startup content and for its dismissal.
 */
interface StartupCallbacks {
    fun onRefresh()
    fun onDismissed()
}
