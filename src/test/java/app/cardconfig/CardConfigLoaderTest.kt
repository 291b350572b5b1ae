package app.cardconfig

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.URL
import java.nio.file.Paths

/** Card routes and web links loaded by CardConfigLoader from the config server. */
@RunWith(RobolectricTestRunner::class)
class CardConfigLoaderTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = StubServer.start(0, 0, Paths.get("stubs/data"))
        GlobalState.logger = SilentLogger
        GlobalState.config = ConnectionConfig(null, URL(server.baseUrl()), "/SportsBook.API/Web", arrayListOf(), arrayListOf())
        UserPreferences.initPreferences(RuntimeEnvironment.getApplication())
    }

    @After
    fun stop() = server.stop()

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun routesAndLinksComeFromTheConfigServerAndAreKept() {
        val loader = CardConfigLoader()
        loader.fetchConfigs()
        waitFor { UserPreferences.getStringPref(PreferenceKey.APP_CONFIG_DEFAULT_ROUTE) != null &&
            loader.getUrlById(WebLinkId.DEPOSIT).isNotEmpty() }

        assertEquals("members", loader.getRouteConfigByUrl("${server.baseUrl()}/members/deposit").behaviour)
        val host = URL(server.baseUrl()).host
        // the link is rebuilt as https on the default port, with the asked parameters
        assertEquals("https://$host/members/deposit?lng=${GlobalState.user.languageId}&prdid=1",
            loader.getUrlById(WebLinkId.DEPOSIT))
        assertEquals(1, server.received("/appconfigapi/android/cardconfigroute").size)

        // a second loader reads the stored copy before the network answers
        val offline = CardConfigLoader()
        offline.fetchConfigs()
        assertEquals("webview", offline.getRouteConfigByUrl("https://x/offers").behaviour)
    }

    @Test
    fun unmatchedOrInactiveRouteGivesTheEmptyRoute() {
        UserPreferences.setStringPref(PreferenceKey.APP_CONFIG_DEFAULT_ROUTE,
            """{"cardConfigRoute":[{"regex":"/offers","behaviour":"webview","active":false}]}""")
        val loader = CardConfigLoader()
        loader.fetchConfigs()

        assertEquals("", loader.getRouteConfigByUrl("https://x/offers").behaviour)
        assertEquals("", loader.getUrlById(WebLinkId.OFFERS))
    }
}
