package com.calbeza.feature.startup.ui

import android.os.Looper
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
import testsupport.typeInStartupSettings
import java.net.URL

/** The startup settings screen: leaving it points the app at the domain typed there, or the default site; its other settings reach what reads them. */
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
    fun continueStartupUsesTheDomainTypedNowAndAtTheNextStart() {
        UserPreferences.setStringPref(PreferenceKey.LAST_DOMAIN, "http://127.0.0.1:8765")
        var changes = 0
        SettingsActivity.onDomainChanged = { changes++ }

        val activity = typeInStartupSettings("settings_domain" to "http://127.0.0.1:8766")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("http://127.0.0.1:8766", GlobalState.config.domain.toString())
        // kept as the last domain, which the program's next start (App) reads
        assertEquals("http://127.0.0.1:8766", UserPreferences.getStringPref(PreferenceKey.LAST_DOMAIN))
        assertEquals(1, changes)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theStateOverrideTypedIsTheOneTheGeolocationReads() {
        typeInStartupSettings("settings_stateoverride" to "NJ")

        assertEquals("NJ", UserPreferences.geolocationStateOverride)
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
