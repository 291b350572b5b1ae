package com.calbeza.feature.startup.ui

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import app.cardconfig.ConnectionConfig
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.Logger
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.geolocationmodule.GeolocationService
import com.calbeza.startupmodule.DeviceGeocoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import session.AppSessionDelegate
import testsupport.idleMainUntil
import testsupport.passStartupGate
import testsupport.standInDataCopy
import testsupport.startMainActivity
import testsupport.startStandInServer
import testsupport.typeInStartupSettings
import java.io.File
import java.net.URL

/** The startup settings screen: leaving it points the app at the domain typed there, or the default site; its other settings reach what reads them. */
@RunWith(RobolectricTestRunner::class)
class StartupSettingsTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        FirebaseForTests.init()
        UserPreferences.initPreferences(RuntimeEnvironment.getApplication())
        GlobalState.logger = Logger.getOrCreate("8.0.44.00", "804400")
        GlobalState.config = ConnectionConfig(null, URL("http://127.0.0.1:1"), "/SportsBook.API/Web", arrayListOf(), arrayListOf())
    }

    @After
    fun clear() {
        // onDomainChanged is static, so a counter set by one test would otherwise still be called
        // in the next.
        SettingsActivity.onDomainChanged = null
    }

    /**
     * setup() takes the activity through create, start and resume and returns it.
     */
    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Test
    fun continueStartupUsesTheDomainTypedNowAndAtTheNextStart() {
        UserPreferences.setStringPref(PreferenceKey.LAST_DOMAIN, "http://127.0.0.1:8765")
        var changes = 0
        SettingsActivity.onDomainChanged = { changes++ }

        val activity = typeInStartupSettings("settings_domain" to "http://127.0.0.1:8766")
        // Runs the work posted while the screen closes, before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("http://127.0.0.1:8766", GlobalState.config.domain.toString())
        // kept as the last domain, which the program's next start (App) reads
        assertEquals("http://127.0.0.1:8766", UserPreferences.getStringPref(PreferenceKey.LAST_DOMAIN))
        // The callback fires once for the one domain change.
        assertEquals(1, changes)
        assertTrue(activity.isFinishing)
    }

    @Test
    @Config(shadows = [DeviceGeocoder::class])
    fun theStateOverrideTypedIsTheStateTheGeolocationTakes() {
        // the URL config's two states, each with its domain; a device its geocoder places in IE, with no state
        val data = standInDataCopy(folder)
        // The escaped dollar keeps ${httpPort} as text in the file; the domain check below expects
        // it to come back as the server's real port. NJ's .invalid host is a reserved name that
        // never resolves.
        File(data, "http/appconfigapi/gen6/android/1/urlconfig.json").apply { writeText(readText().replace("\"force\"",
            "\"states\":{\"NV\":{\"url\":\"http://127.0.0.1:\${httpPort}\"},\"NJ\":{\"url\":\"http://nj.invalid\"}},\"force\"")) }
        val server = startStandInServer(data.toPath(), "settings_stateoverride" to "NV")
        // The fix is stamped with the current wall-clock and elapsed-realtime values rather than
        // left at zero.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = 53.35; longitude = -6.26; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
        // This server belongs to this test alone, so finally stops it even when a check fails.
        try {
            passStartupGate(startMainActivity().get(), homePage = false)
            idleMainUntil { GlobalState.config.domain.host == "127.0.0.1" }
            val reported = ArrayList<String>()
            // The delegate is added after startup and the list is checked with no wait, so the
            // current state is expected to be reported on registration.
            GeolocationService.instance.addDelegate(object : AppSessionDelegate { override fun onStateChanged(state: String) { reported.add(state) } })

            assertEquals(listOf("NV"), reported)
            assertEquals("http://127.0.0.1:${server.httpPort()}/", GlobalState.config.domain.toString())
        } finally {
            server.stop()
        }
    }

    @Test
    fun aDomainTypedWithoutItsSchemeLeavesTheLastDomainInUse() {
        UserPreferences.setStringPref(PreferenceKey.LAST_DOMAIN, "http://127.0.0.1:8765")

        // Without a scheme the typed text is not used, and both the domain in use and the saved
        // one stay as they were.
        val activity = typeInStartupSettings("settings_domain" to "www.sportsbook.example")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("http://127.0.0.1:8765", GlobalState.config.domain.toString())
        assertEquals("http://127.0.0.1:8765", UserPreferences.getStringPref(PreferenceKey.LAST_DOMAIN))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun physicalDeviceCanBeSwitchedWhileLocalhostRemappingIsOn() {
        // commit writes synchronously, so the setting is stored before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("settings_localhost", true).commit()
        val settings = open().supportFragmentManager.findFragmentById(999) as PreferenceFragmentCompat

        assertTrue(settings.findPreference<SwitchPreferenceCompat>("settings_localhost_physical")!!.isEnabled)
    }

    @Test
    fun emptySavedDomainFallsBackToTheDefaultSite() {
        UserPreferences.setStringPref(PreferenceKey.LAST_DOMAIN, "")
        val activity = open()

        // With nothing saved and nothing typed, backing out still sets a domain: the default site.
        activity.onBackPressedDispatcher.onBackPressed()

        assertEquals("https://www.sportsbook.example", GlobalState.config.domain.toString())
        assertTrue(activity.isFinishing)
    }
}
