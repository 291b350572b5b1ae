/*
 * Settings row whose switch sets whether odds or line changes are accepted. A tap flips the state
 * relative to the stored preference, then pushes the new state to the global listener and to
 * lazyHandlerTwo and logs it. Values that lazyHandlerTwo pushes back are mirrored onto the switch.
 * The row starts hidden and is shown only once a config update passes the country and region
 * check. Every listener added on first attach is removed on detach.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import app.cardconfig.LifecycleListener
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ConfigKey
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SwitchState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.data.User
import com.calbeza.gen6.data.UserPropertyListener
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences

class AcceptOddsChangeToggle(context: Context) : LabeledSwitchRow(context), UserPropertyListener, LifecycleListener {

    private val preferenceKey = "AcceptOddsOrLinesChanges"

    /**
     * Inverts the stored preference rather than reading the switch position. A stored DISABLED
     * value turns everything on. Any other value, including null or ENABLED, turns it off.
     */
    private fun applyUserPreference() {
        val selection = getUserPreferenceSelection()
        if (selection == SwitchState.DISABLED.value) {
            switchButton.toggleOn()
            GlobalState.listener?.setAcceptOddsChange(SwitchState.ENABLED)
            GlobalState.lazyHandlerTwo.updateAcceptOddsChange(SwitchState.ENABLED)
            reportToggle(preferenceKey, true)
        } else {
            switchButton.toggleOff()
            GlobalState.listener?.setAcceptOddsChange(SwitchState.DISABLED)
            GlobalState.lazyHandlerTwo.updateAcceptOddsChange(SwitchState.DISABLED)
            reportToggle(preferenceKey, false)
        }
    }

    private fun getUserPreferenceSelection(): String? {
        return UserPreferences.getStringPref(PreferenceKey.ACCEPT_ODDS_CHANGE)
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        // With no stored value the default is off, and the global listener is told so. A stored
        // ENABLED value snaps the switch on, and any other value leaves the switch as it was
        // built.
        if (getUserPreferenceSelection() == null) {
            GlobalState.listener?.setAcceptOddsChange(SwitchState.DISABLED)
            switchButton.toggleOff()
        } else if (getUserPreferenceSelection() == SwitchState.ENABLED.value) {
            switchButton.snapToOn()
        }
        GlobalState.lazyHandlerTwo.addListener(this)
        switchButton.setTapHandler { applyUserPreference() }
        // Stays hidden until onStemUpdated checks the config key subscribed to below.
        hidePreference()
        GlobalState.session?.subscribe(ConfigKey.AcceptOddsOrLinesEnabled, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Undoes both registrations from onFirstAttach, so a detached row gets no more callbacks.
        GlobalState.lazyHandlerTwo.removeListener(this)
        GlobalState.session?.removeListener(ConfigKey.AcceptOddsOrLinesEnabled, this)
    }

    /**
     * Mirrors a value pushed from lazyHandlerTwo onto the switch and logs it. Unlike a tap, this
     * does not call setAcceptOddsChange.
     */
    override fun onUserValue(user: User, newValue: SwitchState) {
        when (newValue) {
            SwitchState.DISABLED -> {
                switchButton.toggleOff()
                reportToggle(preferenceKey, false)

            }
            SwitchState.ENABLED -> {
                switchButton.toggleOn()
                reportToggle(preferenceKey, true)

            }
        }
    }

    // The row is only shown when the config allows it for the user's country and region.
    override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock) {
        if (isAllowed(GlobalState.session?.get(ConfigKey.AcceptOddsOrLinesEnabled), GlobalState.lazyHandlerTwo.country, GlobalState.lazyHandlerTwo.region)) {
            showPreference()
        } else {
            hidePreference()
        }
    }

    private fun hidePreference() {
        // The visibility check skips onInvalidated when the row is already in the requested state,
        // so repeated config updates cause no needless invalidation.
        if (visible) {
            includeInLayout = false
            visible = false
            onInvalidated()
        }
    }

    private fun showPreference() {
        if (!visible) {
            includeInLayout = true
            visible = true
            onInvalidated()
        }
    }
}
