/*
 * Shows a switch row for the skip-confirm-bet preference. It reads the saved flag on the layout
 * pass after creation and after each reattach. Each tap flips the flag, moves the switch, reports
 * the change and passes it to GlobalState.listener.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.FeatureFlagKey
import com.calbeza.gen6.util.UserPreferences

class SkipConfirmBetToggleView(context: Context) : LabeledSwitchRow(context) {
    private var skipEnabled = false
    /**
     * Starts true so the first layout loads the preference; onAttachedToWindow sets it again to
     * reload after a reattach.
     */
    private var pendingLoad = true
    private var settingLoaded = false

    override fun onFirstAttach() {
        super.onFirstAttach()
        switchButton.tapHandler = { applySkipToggle() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!pendingLoad) {
            pendingLoad = true
            markLayoutPending()
        }
    }

    override fun onLayoutChildren() {
        if (pendingLoad) {
            pendingLoad = false
            val saved = UserPreferences.getBooleanPref(FeatureFlagKey.SKIP_CONFIRM_BET_ENABLED) ?: false
            setSkipEnabled(saved)
            settingLoaded = true
        }
    }

    private fun applySkipToggle() {
        // Set first so a tap always animates the switch and reports the change.
        settingLoaded = true
        val newValue = !skipEnabled
        setSkipEnabled(newValue)
        GlobalState.listener?.setSkipConfirmBet(skipEnabled)
    }

    private fun setSkipEnabled(value: Boolean) {
        if (skipEnabled == value) return
        skipEnabled = value

        // Before the first load, a saved true snaps the switch on without reporting; a saved false
        // returns early because skipEnabled already starts false.
        if (!settingLoaded && value) {
            switchButton.snapToOn()
            return
        } else {
            if (value) switchButton.toggleOn() else switchButton.toggleOff()
        }
        reportToggle("SkipConfirmBetEnabled", skipEnabled)
    }
}
