package app.cardconfig

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer

/** Card routes and web links loaded by CardConfigLoader from the config server. */
@RunWith(RobolectricTestRunner::class)
class CardConfigLoaderTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
        // The tests read the stored routes from UserPreferences and seed them there before a
        // loader exists, so it must be initialised first.
        UserPreferences.initPreferences(RuntimeEnvironment.getApplication())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun routesAndLinksComeFromTheConfigServerAndAreKept() {
        val loader = CardConfigLoader()
        loader.fetchConfigs()
        // Fetching doesn't finish within the call, so the main looper runs until the stored route
        // config and the deposit link are both present.
        idleMainUntil { UserPreferences.getStringPref(PreferenceKey.APP_CONFIG_DEFAULT_ROUTE) != null &&
            loader.getUrlById(WebLinkId.DEPOSIT).isNotEmpty() }

        assertEquals("ExternalWebViewEval", loader.getRouteConfigByUrl("${server.baseUrl()}/members/deposit").behaviour)
        // the link keeps its scheme and port, with the asked parameters
        assertEquals("${server.baseUrl()}/members/deposit?lng=${GlobalState.user.languageId}&prdid=1",
            loader.getUrlById(WebLinkId.DEPOSIT))
        // Exactly one request reached the route endpoint while the loader waited.
        assertEquals(1, server.received("/appconfigapi/android/cardconfigroute").size)

        // a second loader reads the stored copy before the network answers
        val offline = CardConfigLoader()
        offline.fetchConfigs()
        // The offers route is checked straight after fetchConfigs with no idling, so it can only
        // come from the copy the first loader stored.
        assertEquals("OffersPage", offline.getRouteConfigByUrl("https://x/offers").behaviour)
    }

    @Test
    fun unmatchedOrInactiveRouteGivesTheEmptyRoute() {
        UserPreferences.setStringPref(PreferenceKey.APP_CONFIG_DEFAULT_ROUTE,
            """{"cardConfigRoute":[{"regex":"/offers","behaviour":"webview","active":false}]}""")
        val loader = CardConfigLoader()
        loader.fetchConfigs()

        // The only stored route has active set to false, so nothing matches and the empty route
        // comes back. No link was seeded for OFFERS, so its URL is empty too.
        assertEquals("", loader.getRouteConfigByUrl("https://x/offers").behaviour)
        assertEquals("", loader.getUrlById(WebLinkId.OFFERS))
    }

    @Test
    fun linkWithABareParameterKeepsItAndGetsTheAskedOnes() {
        UserPreferences.setStringPref(PreferenceKey.APP_CONFIG_DEFAULT_WEBLINKS,
            """{"cardConfigWeblinks":[{"id":"OFFERS","url":"https://x/offers?open","queryparams":"lng"}]}""")
        val loader = CardConfigLoader()
        loader.fetchConfigs()

        // The bare open parameter is written as open= with an empty value. Then lng, named in
        // queryparams, is appended with the user's language id.
        assertEquals("https://x/offers?open=&lng=${GlobalState.user.languageId}", loader.getUrlById(WebLinkId.OFFERS))
    }
}
