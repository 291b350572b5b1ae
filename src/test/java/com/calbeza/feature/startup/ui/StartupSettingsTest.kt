package com.calbeza.feature.startup.ui

import android.os.Looper
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.cardconfig.ConnectionConfig
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.Logger
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The startup settings screen: leaving it points the app at the saved domain, or the default site. */
@RunWith(RobolectricTestRunner::class)
class StartupSettingsTest {

    @Before
    fun setUp() {
        FirebaseForTests.init()
        UserPreferences.initPreferences(RuntimeEnvironment.getApplication())
        GlobalState.logger = Logger.getOrCreate("8.0.44.00", "804400")
        GlobalState.config = ConnectionConfig(null, URL("http://127.0.0.1:1"), "/SportsBook.API/Web", arrayListOf(), arrayListOf())
    }

    @After
    fun clear() {
        SettingsActivity.onDomainChanged = null
    }

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Test
    fun continueStartupUsesTheSavedDomain() {
        UserPreferences.setStringPref(PreferenceKey.LAST_DOMAIN, "http://127.0.0.1:8765")
        var changes = 0
        SettingsActivity.onDomainChanged = { changes++ }
        val activity = open()

        val settings = activity.supportFragmentManager.findFragmentById(999) as PreferenceFragmentCompat
        settings.findPreference<Preference>("settings_boot")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("http://127.0.0.1:8765", GlobalState.config.domain.toString())
        assertEquals(1, changes)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emptySavedDomainFallsBackToTheDefaultSite() {
        UserPreferences.setStringPref(PreferenceKey.LAST_DOMAIN, "")
        val activity = open()

        activity.onBackPressedDispatcher.onBackPressed()

        assertEquals("https://www.sportsbook.example", GlobalState.config.domain.toString())
        assertTrue(activity.isFinishing)
    }
}
