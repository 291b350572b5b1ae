package com.calbeza.mainmodule

import android.os.Looper
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.navigation.NavigationTab
import config.ConfigStore
import config.ResponseType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.passStartupGate
import testsupport.standInDataCopy
import testsupport.startMainActivity
import testsupport.startStandInServer
import java.io.File
import java.time.Duration

/** The casino tab: on its first visit (picked on the tab bar, or shown for page data) it fetches the gaming configuration, syncs the session and loads the casino site. */
@RunWith(RobolectricTestRunner::class)
class CasinoTabTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StubServer

    @Before
    fun start() {
        // The stand-in data, with a casino in the gaming configuration (the shared data has none)
        val data = standInDataCopy(folder)
        File(data, "http/gamingservices/gam-client-gos-svcv1/gamingconfigurationv2.json").writeText(
            """{"casino":{"sub_domain":"casino","path":"/home/casino","name":"Casino","members_platform":"casinoplatform",""" +
                """"login_type":"1","product_id":"3","root_path":"/","query_param":"lang=en"}}""")
        server = startStandInServer(data.toPath())
    }

    @After
    fun stop() {
        // pending app frames run first, as in TabTest
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
        server.stop()
    }

    @Test
    fun theFirstVisitLoadsTheCasinoSiteOfTheGamingConfiguration() {
        // picked as a tap on the tab bar picks it
        val casino = showTab<CasinoWebsiteView>(NavigationTab.CASINO)
        idleMainUntil { casino.casinoLoaded }

        assertTrue(server.received("/gamingservices/gam-client-gos-svcv1/gamingconfigurationv2").isNotEmpty())
        assertTrue(server.received("/productswitchapi/sync").isNotEmpty())
        assertEquals("${server.baseUrl()}/home/casino?country=${GlobalState.user.countryCode}&platform=casinoplatform&lang=en",
            shadowOf(casino.webView.webview).lastLoadedUrl)
    }

    @Test
    fun theFirstVisitForPageDataAlsoLoadsTheCasinoSite() {
        val main = passStartupGate(startMainActivity().get())
        // the start's responses that the stand-in start does not report
        listOf(ResponseType.HOMEPAGE_HTML_RESPONSE, ResponseType.SPORTS_CONFIGURATION_RESPONSE, ResponseType.PULLPOD_RESPONSE,
            ResponseType.PUBLISHER_CONNECTION).forEach { ConfigStore.instance.record(it) }
        // shown for page data, as a page error or a casino page link shows it
        main.showPage(NavigationTab.CASINO, "/home/casino/live")
        idleMainUntil { findInTree<CasinoWebsiteView>(main)?.casinoLoaded == true }

        assertTrue(server.received("/productswitchapi/sync").isNotEmpty())
        assertEquals("${server.baseUrl()}/home/casino?country=${GlobalState.user.countryCode}&platform=casinoplatform&lang=en",
            shadowOf(findInTree<CasinoWebsiteView>(main)!!.webView.webview).lastLoadedUrl)
    }
}
