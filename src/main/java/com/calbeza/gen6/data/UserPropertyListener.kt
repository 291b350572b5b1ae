package com.calbeza.gen6.data

import java.net.MalformedURLException

/**
 * Every method has an empty default body, so implementers override only the changes they need.
 */
interface UserPropertyListener {

    fun onLevelChanged(user: User, newValue: Int) {}
    fun onFlagChanged(user: User, newValue: Boolean) {}

    /**
     * Declared for Java callers, which must handle MalformedURLException.
     */
    @Throws(MalformedURLException::class)
    fun onRefresh(user: User) {}

    fun onSecondaryNameChanged(user: User, newValue: String) {}
    fun onNameChanged(user: User, newValue: String) {}
    fun onStatusChanged(user: User, newValue: SwitchState) {}

    fun onEmailChanged(user: User, newValue: String) {}
    fun onAddressChanged(user: User, newValue: OddsFormat) {}
    fun onVerifiedChanged(user: User, newValue: Boolean) {}
    fun onPhoneChanged(user: User, newValue: String) {}
}
