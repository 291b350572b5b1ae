package com.calbeza.loginmodule

/**
 * Callback interface for observing login state changes.
 *
 * All callbacks default to doing nothing.
 */

interface LoginStateListener {
    /**
     * Default bodies let an implementer override only the callbacks it needs.
     */
    fun onReset() {}

    /** Called when the login type changes. */
    fun onLoginTypeChanged(newLoginType: RemovalHandler) {}

    fun onDismiss() {}
}
