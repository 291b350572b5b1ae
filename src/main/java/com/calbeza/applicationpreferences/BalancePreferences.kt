/*
 * Holds a balance value and a per-username visibility map, and serializes both to JSON. Listeners
 * added through the companion go to one lazily created shared instance. Enabling or disabling a
 * user on any instance notifies that shared instance's listeners with the new state.
 */
package com.calbeza.applicationpreferences

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.Serializable2 as JsonSerializable
import com.calbeza.gen6.util.JsonUtil
import delegation.Delegable
import delegation.DelegateList

class BalancePreferences : JsonSerializable, Delegable<PreferencesVisibilityListener> {

    var balance: Double = 0.0

    private val delegateList = DelegateList<PreferencesVisibilityListener>()

    /**
     * Keyed by username. A user with no entry counts as enabled, so isEnabledForCurrentUser is
     * true by default.
     */
    private val enabledByUser: MutableMap<String, Boolean> = mutableMapOf()

    override fun getDelegates(): ArrayList<PreferencesVisibilityListener> = delegateList.delegates

    override fun addDelegate(delegate: PreferencesVisibilityListener) {
        delegateList.addDelegate(delegate)
    }

    override fun removeDelegate(delegate: PreferencesVisibilityListener) {
        delegateList.removeDelegate(delegate)
    }

    override fun serialize(): String = JsonUtil.toJson(this)

    fun isEnabledForCurrentUser(): Boolean =
        enabledByUser[GlobalState.user.username] ?: true

    fun enableForUser(forUser: String) {
        enabledByUser[forUser] = true
        // listeners are registered on the shared instance
        instance.delegateList.delegates.forEach { it.onVisibilityChanged(true) }
    }

    /**
     * Listeners are notified even when the user was already disabled.
     */
    fun disableForUser(forUser: String) {
        enabledByUser[forUser] = false
        instance.delegateList.delegates.forEach { it.onVisibilityChanged(false) }
    }

    companion object {

        /**
         * Created on first use by the companion's addDelegate or removeDelegate, or by
         * enableForUser or disableForUser.
         */
        private val instance: BalancePreferences by lazy { BalancePreferences() }

        fun addDelegate(delegate: PreferencesVisibilityListener) { instance.addDelegate(delegate) }

        fun removeDelegate(delegate: PreferencesVisibilityListener) { instance.removeDelegate(delegate) }
    }
}
