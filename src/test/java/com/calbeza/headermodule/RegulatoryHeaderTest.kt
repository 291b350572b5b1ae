package com.calbeza.headermodule

import android.app.Activity
import android.widget.FrameLayout
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.OffersHeaders
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.navigation.AppNavigationManager
import com.calbeza.gen6.navigation.NavigationDelegate
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.headermodule.regulatoryheader.RegulatoryHeaderStatics
import com.calbeza.headermodule.regulatoryheader.RegulatoryLinkButton
import com.calbeza.headermodule.regulatoryheader.Session
import com.calbeza.mainmodule.BytesMessageBridge
import com.calbeza.quickdepositmodule.logInDemo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleMainUntil
import testsupport.startStandInServer
import testsupport.touch

/** The regulatory header: once the site's flash vars arrive it loads #HE# and builds its views, the session bar counting the login time. */
@RunWith(RobolectricTestRunner::class)
class RegulatoryHeaderTest {

    /**
     * JUnit makes a new test instance for each test method, so each test starts its own server
     * here.
     */
    private val server: StubServer = startStandInServer()

    @After
    fun stop() = server.stop()

    @Test
    fun flashVarsLoadTheHeaderWithASessionBarCountingTheLoginTime() {
        logInDemo(server)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        activity.setContentView(root)
        // the header container as the main module makes it
        val header = HeaderView(activity)
        root.addView(header)
        idleMainUntil { true }

        // the site's sports configuration, as the home page hands it on in its "sportsconfig" message
        var flashVars: String? = null
        HttpLoader().apply {
            // The raw response body is kept as text, since the bridge below takes a string.
            bytesCallback = { flashVars = String(it) }
            executeRequest("${server.baseUrl()}/defaultapi/sports-configuration", HttpLoader.RequestOptions())
        }
        idleMainUntil { flashVars != null }
        // Only once this message is posted does the regulatory header have the configuration it
        // builds from.
        BytesMessageBridge().postMessage(flashVars!!)

        val views = header.regulatoryHeader.subviews
        idleMainUntil { views.size >= 2 }
        assertTrue(GlobalState.user.isLoggedIn)
        // The order is exact, with the statics first and the session second, which the index 1
        // below relies on.
        assertEquals(listOf(RegulatoryHeaderStatics::class.java, Session::class.java), views.map { it.javaClass })
        assertTrue(header.regulatoryHeader.visible && header.hasContent)
        // logged in, the bar shows the elapsed session time (mm:ss)
        val session = views[1] as Session
        // The count updates over time, so the test waits for it; the pattern requires the minutes
        // to be 00, which holds while the session is under a minute old.
        idleMainUntil { session.text?.matches(Regex(".* 00:\\d\\d")) == true }
        // The session text doubles as the failure message, so a mismatch shows what the bar
        // actually read.
        assertTrue(session.text, session.text!!.matches(Regex(".* 00:\\d\\d")))
    }

    @Test
    fun aLinkButtonOfAWhitelabelSiteFollowsItsLinkWhenTapped() {
        // The whitelabel flag is global state; it is reset at the end, together with removing the
        // delegate, so later tests start from the defaults.
        GlobalState.fullPageWhitelabel = true
        val pages = ArrayList<String>()
        val app = object : NavigationDelegate {
            override fun onPageSelected(pageData: String, flags: Int?) {}
            // Only onPageNavigated is recorded; page selection is ignored.
            override fun onPageNavigated(pageData: String, flags: Int?, offersHeaders: OffersHeaders?) { pages += pageData }
        }
        AppNavigationManager.instance.addDelegate(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val button = RegulatoryLinkButton(activity)
        button.stem = TopicStem().apply { stemData.putString(ComponentRegistry.LINK_URL, "${server.baseUrl()}/help") }
        activity.setContentView(FrameLayout(activity).apply { addView(button) })
        // The button gets its tap handler only some time after its stem is set and it is attached,
        // so touching before then would do nothing.
        idleMainUntil { button.tapHandler != null }

        touch(button)
        idleMainUntil { pages.isNotEmpty() }
        assertEquals(listOf("${server.baseUrl()}/help"), pages)
        AppNavigationManager.instance.removeDelegate(app)
        GlobalState.fullPageWhitelabel = false
    }
}
