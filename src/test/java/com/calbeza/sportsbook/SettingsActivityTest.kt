/*
 * Builds SettingsActivity with Robolectric after FirebaseForTests.init and finds its
 * PreferenceFragmentCompat in container 999. It checks that an edit preference writes to the
 * default SharedPreferences and shows its value as the summary. It also checks that the boot
 * preference calls the static backPressedCallback and finishes the activity.
 */
package com.calbeza.sportsbook

import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.calbeza.feature.startup.ui.FirebaseForTests
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** The older settings screen: the startup settings, kept in the app's preferences; Continue Startup leaves it. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Before
    fun firebase() = FirebaseForTests.init()

    @After
    fun clear() {
        // The callback is static, so it is reset after each test to keep calls from reaching a
        // later test's counter.
        SettingsActivity.backPressedCallback = null
    }

    /**
     * The cast fails if the container holds another kind of fragment.
     */
    private fun settingsOf(activity: SettingsActivity) =
        activity.supportFragmentManager.findFragmentById(999) as PreferenceFragmentCompat

    @Test
    fun domainIsSavedAndContinueStartupLeaves() {
        var backCalls = 0
        SettingsActivity.backPressedCallback = { backCalls++ }
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val settings = settingsOf(activity)

        val domain = settings.findPreference<EditTextPreference>("settings_domain")!!
        domain.text = "http://127.0.0.1:8765"
        // Setting text persists at once under the same key, which is read back here.
        val saved = PreferenceManager.getDefaultSharedPreferences(activity).getString("settings_domain", null)
        assertEquals("http://127.0.0.1:8765", saved)
        assertEquals("http://127.0.0.1:8765", domain.summary)

        settings.findPreference<Preference>("settings_boot")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The click, after the main looper has idled, calls the callback exactly once and leaves
        // the activity finishing.
        assertEquals(1, backCalls)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun blankFieldsReadNotSet() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val feature = settingsOf(activity).findPreference<EditTextPreference>("settings_sportsui_feature")!!
        // Both an unset value and an empty string show "Not set" as the summary.
        assertEquals("Not set", feature.summary)
        feature.text = ""
        assertEquals("Not set", feature.summary)
    }
}
