/*
 * Nine of the callbacks fan one value change out to a fixed group of alias callbacks, in declared
 * order and with the same argument, while onPhoneChanged does nothing. An override of a primary
 * callback that skips super silences its whole group. An implementer who overrides several aliases
 * in one group is told of a single change several times.
 */
package com.calbeza.gen6.data

import java.net.MalformedURLException

/**
 * Every method has an empty default body, so implementers override only the changes they need.
 * User calls the first ten; each of them, by default, calls the other names its implementers use
 * for the same change, so an override of any of those names is told.
 */
interface UserPropertyListener {

    /** The time-zone offset, in minutes. */
    fun onLevelChanged(user: User, newValue: Int) {
        // Six Int aliases each receive the same offset. For example, overriding both
        // timeZoneChanged and onIntValueChanged reports one change twice.
        timeZoneChanged(user, newValue); onValueChanged(user, newValue); onUserIntValueUpdated(user, newValue)
        onUserIntValueChanged(user, newValue); onUserIntChanged(user, newValue); onIntValueChanged(user, newValue)
    }

    /** The log-in state. */
    fun onFlagChanged(user: User, newValue: Boolean) {
        // The last call resolves to the Boolean onValueChanged overload, not the Int one used by
        // onLevelChanged.
        onLoggedInChanged(user, newValue); onLoginStateChanged(user, newValue); loggedInChanged(user, newValue)
        onUserChanged(user, newValue); onUserAuthChanged(user, newValue); onUserActiveChanged(user, newValue)
        onValueChanged(user, newValue)
    }

    @Throws(MalformedURLException::class)
    fun onRefresh(user: User) {
        onUserLoaded(user); onSessionStarted(user)
    }

    /** The time-zone name. */
    fun onSecondaryNameChanged(user: User, newValue: String) {
        timeZoneNameChanged(user, newValue); onTimezoneChanged(user, newValue)
    }

    /** The language. */
    fun onNameChanged(user: User, newValue: String) {
        // An exception from any of these ten overrides stops the aliases after it from running.
        onUserValueUpdated(user, newValue); onUserValueChanged(user, newValue); userValueChanged(user, newValue)
        onUserStringUpdated(user, newValue); onUserStringChanged(user, newValue); onUserKeyChanged(user, newValue)
        onUserFieldChanged(user, newValue); onTextValueChanged(user, newValue); onNewValue(user, newValue)
        onUserMessage(user, newValue)
    }

    /** The accept-odds-change setting. */
    fun onStatusChanged(user: User, newValue: SwitchState) {
        // SwitchState changes go to two aliases, onUserValue first.
        onUserValue(user, newValue); onUserObjectChanged(user, newValue)
    }

    /** The inactivity limit. */
    fun onEmailChanged(user: User, newValue: String) {
        // This is the only group with a single alias, and the String passes through unchanged.
        onInactivityLimitChanged(user, newValue)
    }

    /** The odds format. */
    fun onAddressChanged(user: User, newValue: OddsFormat) {
        onUserDataChanged(user, newValue); onOddsFormatChanged(user, newValue); oddsFormatChanged(user, newValue)
    }

    /** The offer status (true: has offers). */
    fun onVerifiedChanged(user: User, newValue: Boolean) {
        // Both aliases take the Boolean as given, and none of onFlagChanged's aliases is called.
        onOfferStatusChanged(user, newValue); onUserFlagChanged(user, newValue)
    }

    /** The user name. */
    fun onPhoneChanged(user: User, newValue: String) {}

    /**
     * Aliases begin here. Each default is empty, so overriding one matters only while its primary
     * callback still runs its default body.
     */
    fun timeZoneChanged(user: User, newValue: Int) {}
    fun onValueChanged(user: User, newValue: Int) {}
    fun onUserIntValueUpdated(user: User, newValue: Int) {}
    fun onUserIntValueChanged(user: User, newValue: Int) {}
    /**
     * Some aliases name their parameter value rather than newValue, and named-argument calls must
     * use the name declared here.
     */
    fun onUserIntChanged(user: User, value: Int) {}
    fun onIntValueChanged(user: User, newValue: Int) {}
    fun onLoggedInChanged(user: User, newValue: Boolean) {}
    fun onLoginStateChanged(user: User, newValue: Boolean) {}
    fun loggedInChanged(user: User, newValue: Boolean) {}
    fun onUserChanged(user: User, newValue: Boolean) {}
    fun onUserAuthChanged(user: User, success: Boolean) {}
    fun onUserActiveChanged(user: User, newValue: Boolean) {}
    fun onValueChanged(user: User, newValue: Boolean) {}
    /**
     * No value is passed, and only onRefresh's default body reaches these two.
     */
    fun onUserLoaded(user: User) {}
    fun onSessionStarted(user: User) {}
    fun timeZoneNameChanged(user: User, newValue: String) {}
    fun onTimezoneChanged(user: User, newValue: String) {}
    fun onUserValueUpdated(user: User, newValue: String) {}
    fun onUserValueChanged(user: User, newValue: String) {}
    fun userValueChanged(user: User, newValue: String) {}
    fun onUserStringUpdated(user: User, value: String) {}
    fun onUserStringChanged(user: User, value: String) {}
    fun onUserKeyChanged(user: User, value: String) {}
    fun onUserFieldChanged(user: User, newValue: String) {}
    fun onTextValueChanged(user: User, newValue: String) {}
    fun onNewValue(user: User, newValue: String) {}
    fun onUserMessage(user: User, value: String) {}
    fun onUserValue(user: User, newValue: SwitchState) {}
    fun onUserObjectChanged(user: User, value: SwitchState) {}
    fun onInactivityLimitChanged(user: User, newValue: String) {}
    fun onUserDataChanged(user: User, value: OddsFormat) {}
    fun onOddsFormatChanged(user: User, newValue: OddsFormat) {}
    fun oddsFormatChanged(user: User, newValue: OddsFormat) {}
    fun onOfferStatusChanged(user: User, newValue: Boolean) {}
    fun onUserFlagChanged(user: User, value: Boolean) {}
}
