/*
 * A members-menu switch row that turns a stored gaming-widget preference on and off. When it first
 * attaches, a logged-out user gets a hidden row with no fetch and no tap handler. Otherwise it
 * starts a main-thread coroutine that fetches settings, and hides the row unless the fetch
 * succeeds with a non-null value. It also seeds the switch from the stored preference and installs
 * a tap handler that flips that preference. The fetch job is kept in loadJob so it can be
 * cancelled on re-attach and on detach.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.PreferenceStore
import com.calbeza.gen6.util.UserPreferences
import result.ConfigurationResult
import dagger.hilt.android.EntryPointAccessors
import entrypoints.SettingsServiceEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import settings.SettingsService

class ListItemGamingWidget(context: Context): LabeledSwitchRow(context) {

    companion object {
        /**
         * Gets the SettingsService through a Hilt entry point on the application context, so a
         * view built outside injection can still reach it.
         */
        private fun buildRepository(context: Context): SettingsService {
            val appContext = context.applicationContext
            val entryPoint = EntryPointAccessors.fromApplication(appContext, SettingsServiceEntryPoint::class.java)
            return entryPoint.settingsService()
        }
    }


    /**
     * Lazy, so the lookup runs only when the first fetch needs it and never for logged-out users.
     */
    private val repository: SettingsService by lazy { buildRepository(context) }
    private var loadJob: Job? = null

    override fun onFirstAttach() {
        super.onFirstAttach()

        if (!GlobalState.user.isLoggedIn) {
            visible = false
            includeInLayout = false
            return
        }

        // Cancels any earlier fetch so two launches cannot race to change visibility.
        loadJob?.cancel()
        // The scope is not tied to the view, so the cancel in onDetachedFromWindow is what stops
        // this job. The Main dispatcher keeps the visibility writes on the UI thread.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            val result = repository.fetchSettings(
                GlobalState.user.countryId,
                GlobalState.user.platformId,
                "ROW",
                GlobalState.user.countryStateId,
                GlobalState.user.isLoggedIn,
                GlobalState.user.languageId
            )
            // Only a Success with a non-null value leaves the row shown. A null value or any other
            // result type hides it and removes it from layout.
            if (result is ConfigurationResult.Success){
                if(result.value == null) {
                    visible = false
                    includeInLayout = false
                }

            } else {
                visible = false
                includeInLayout = false
            }
        }

        // The preference is kept as the string "true". Any other stored value leaves the switch as
        // it is.
        if (UserPreferences.getStringPref(PreferenceKey.GAMING_WIDGET) == "true") {
            switchButton.toggleOn()
        }

        switchButton.setTapHandler { touch ->
            MembersMenuRegistry.registry?.closeMenu()
            // The current state is read back from the stored preference, not from the switch. For
            // example, a stored "true" gives isChecked true, so the handler calls toggleOff,
            // writes "false" and reports false.
            val isChecked = UserPreferences.getStringPref(PreferenceKey.GAMING_WIDGET) == "true"
            val newState = !isChecked

            if (!isChecked) {
                // Turn On
                switchButton.toggleOn()
            } else {
                // Turn Off
                switchButton.toggleOff()
            }

            // Update
            val newValue = if (isChecked) "false" else "true"
            UserPreferences.setStringPref(PreferenceKey.GAMING_WIDGET, newValue)
            // Mirrors the same value into PreferenceStore under the literal key "GamingWidget".
            PreferenceStore.put("GamingWidget", newValue)

            reportToggle("GamingWidget", newState)

        }
    }

    /**
     * Cancels a pending fetch so it cannot change the row after it leaves the window.
     */
    override fun onDetachedFromWindow() {
        loadJob?.cancel()
        super.onDetachedFromWindow()
    }

}
