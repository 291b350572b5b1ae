package com.calbeza.gen6.data

/** Whether the user's session changed inside a game (User.sessionState). */
class SessionState {
    var changed: Boolean = false
        private set

    fun setSessionChanged(value: Boolean) {
        changed = value
    }
}
