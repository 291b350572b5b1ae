package app.favourites

import android.app.Activity
import com.calbeza.gen6.ui.BridgedWebView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.gen6.data.GlobalState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer

/** Favourites that a page reports (favouritesChanged) are kept on the device and sent to the server. */
@RunWith(RobolectricTestRunner::class)
class FavouritesManagerTest {

    private lateinit var server: StubServer
    private lateinit var webView: BridgedWebView

    @Before
    fun start() {
        server = startStandInServer()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UserPreferences.initPreferences(activity)
        webView = BridgedWebView(activity)
        // Registering the web view lets the FavouritesChanged messages dispatched on it reach the
        // manager.
        FavouritesManager.getInstance().registerWebView(webView)
    }

    @After
    fun stop() = server.stop()

    /**
     * Reads the raw stored string, or null when the key was never written.
     */
    private fun stored(key: PreferenceKey) = UserPreferences.userPreferences!!.getString(key.settingKey, null)

    @Test
    fun favouritedCompetitionIsStoredAndSentToTheServer() {
        // a logged-in user's preferences are kept on the server too
        GlobalState.user.setLoggedIn(true)
        webView.dispatchMessage(JsMessageType.FavouritesChanged, """{"type":"ipco","faves":["C1~Premier League"]}""", ByteArray(0))
        // The update request isn't sent within dispatchMessage, so the test waits until the server
        // has received it.
        idleMainUntil { server.received("/userpreferencesapi/update").isNotEmpty() }

        assertEquals(listOf("ipco=C1~Premier League"), server.received("/userpreferencesapi/update"))
        assertEquals("[C1~Premier League]", stored(PreferenceKey.FAVOURITED_COMPETITION))
    }

    @Test
    fun unreadablePayloadChangesNothing() {
        // The JSON is cut off after faves, so it cannot be parsed.
        webView.dispatchMessage(JsMessageType.FavouritesChanged, """{"type":"ipfi","faves":""", ByteArray(0))
        idleMainUntil { true }

        assertTrue(server.received("/userpreferencesapi/update").isEmpty())
        assertEquals(null, stored(PreferenceKey.FAVOURITED_FIXTRUE))
    }
}
