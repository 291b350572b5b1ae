package com.calbeza.loginmodule

/**
 * Holds the one [LoginManager] of the process: the login state, the handler of the current login
 * type and the listeners of login changes.
 */
object SessionManager {
    @JvmStatic
    val instance = LoginManager()
}
