package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.after
import com.calbeza.gen6.util.FeatureFlagKey
import com.calbeza.gen6.util.PreferenceStore
import com.calbeza.gen6.util.UserPreferences

/**
 * Toggle row for enabling/disabling experimental features.
 *
 * The row is only shown when the feature controller is available. Toggling persists
 * [FeatureFlagKey.EXPERIMENTAL_FEATURES] to [UserPreferences] and refreshes the
 * feature controller after a short delay.
 */
class ExperimentalFeaturesToggle(context: Context) : LabeledSwitchRow(context) {

    override fun onFirstAttach() {
        super.onFirstAttach()
        // When the controller is unavailable, the row is hidden and takes no layout space, and no
        // tap handler is attached.
        if (GlobalState.sportsConfig.experimentalFeatures) {
            // Sync switch state to persisted value
            if (UserPreferences.getBooleanPref(FeatureFlagKey.EXPERIMENTAL_FEATURES) == true) {
                switchButton.toggleOn()
            }
            switchButton.tapHandler = ::onToggleTapped
        } else {
            visible = false
            includeInLayout = false
        }
    }

    private fun onToggleTapped(it: Tap) {
        toggleExperimentalFeatures(it)
    }

    private fun toggleExperimentalFeatures(it: Tap) {
        MembersMenuRegistry.registry?.closeMenu()
        val isExperimentalFeaturesOn =
            UserPreferences.getBooleanPref(FeatureFlagKey.EXPERIMENTAL_FEATURES) == true
        // The new value comes from the stored pref, not from the switch's current look.
        val newValue = !isExperimentalFeaturesOn
        if (!isExperimentalFeaturesOn)
            switchButton.toggleOn()
        else
            switchButton.toggleOff()

        UserPreferences.setBooleanPref(FeatureFlagKey.EXPERIMENTAL_FEATURES, newValue)
        // Mirrors the same value as a "true"/"false" string under a separate key.
        PreferenceStore.put(
            "ExperimentalFeatures",
            if (!isExperimentalFeaturesOn) "true" else "false"
        )
        reportToggle("ExperimentalFeatures", newValue)
        // The refresh runs 0.3 seconds after the preference has been written.
        after(0.3f) { GlobalState.sportsConfig.reload() }
    }
}
