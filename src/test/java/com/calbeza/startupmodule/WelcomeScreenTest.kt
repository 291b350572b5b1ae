/*
 * Exercises the welcome page in three ways. The first is its tap on a plain activity. The second
 * is the offset placement of WelcomeLayoutView across size reports. The third is a full start in
 * MainActivity with a device fix that the DeviceGeocoder shadow places in Ireland. A local server
 * is started before each test and stopped after, and server.received shows the app's welcome-page
 * request reaching it. waitFor and idleMainUntil keep the main looper running until background
 * work has produced what a test checks.
 */
package com.calbeza.startupmodule

import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.cardconfig.CardConfigLoader
import app.cardconfig.WebLinkId
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import com.calbeza.geolocationmodule.GeolocationService
import com.calbeza.sportsbook.SportsbookView
import testsupport.findInTree
import testsupport.idleMainUntil
import testsupport.pagesNavigatedBy
import testsupport.passStartupGate
import testsupport.startMainActivity
import testsupport.startStandInServer
import java.util.Locale

/** The welcome page: shown at the start in a region whose URL config names one; its open-account bar opens the configured account link on the members page and hides the page. */
@RunWith(RobolectricTestRunner::class)
class WelcomeScreenTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
        UiState.setScalingMetrics(1080, 1920, 0f, 0f, 0f, 0f)
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * Polls for up to ten seconds of wall-clock time, idling the main looper and sleeping 20 ms
     * between checks so background fetches can finish. At the deadline it returns without failing,
     * and the following assertions report the problem.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun openAccountTapOpensTheConfiguredLinkOnTheAccountPage() {
        // fetchConfigs completes asynchronously; the wait ends once the open-account URL is
        // non-empty.
        val links = CardConfigLoader.getInstance()
        links.fetchConfigs()
        waitFor { links.getUrlById(WebLinkId.OPENACCOUNT).isNotEmpty() }

        var hidden = false
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = WelcomeScreen(activity)
        // Only hide is recorded; the test does not expect onClose or onCancelled.
        page.delegate = object : StartupCallbacks2 {
            override fun onClose() {}
            override fun onCancelled() {}
            override fun hide() { hidden = true }
        }
        ComponentView(activity).addChild(page)
        shadowOf(Looper.getMainLooper()).idle()

        val time = SystemClock.uptimeMillis()
        // pagesNavigatedBy returns the URLs navigated to while the block runs. Here the tap goes
        // to the page's own handler.
        val navigated = pagesNavigatedBy { page.tapHandler!!.invoke(Tap(Point2(0f, 0f), MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0))) }

        // Exactly one navigation is expected: the configured link with a pd parameter joined by &,
        // since the link already has a query.
        assertEquals(listOf(links.getUrlById(WebLinkId.OPENACCOUNT) + "&pd=%23%2FOA%2F"), navigated)
        assertTrue(links.getUrlById(WebLinkId.OPENACCOUNT).contains("/members/openaccount"))
        assertTrue(hidden)
    }

    @Test
    fun aNarrowScreensHalvedLeftOffsetStaysHalvedAcrossSizeUpdates() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = WelcomeLayoutView(activity)
        // a left offset of 20 on a screen 360 wide, which halves it to 10
        UiState.setScalingMetrics((360 * ComponentView.scale2).toInt(), (640 * ComponentView.scale2).toInt(), 0f, 0f, 0f, 0f)
        // The offset is read as a string from the stem's data under ComponentRegistry.packageId.
        layout.stem = TopicStem().also { it.stemData.putString(ComponentRegistry.packageId, "20") }
        val child = ComponentView(activity).also { it.height = 10f; it.width = 10f }
        layout.addChild(child)
        ComponentView(activity).addChild(layout)
        shadowOf(Looper.getMainLooper()).idle()
        // The offset of 20, halved, puts the child at x = 10, within 0.01.
        assertEquals(10f, child.x, 0.01f)

        // the size updates the activity sends on each layout change
        repeat(2) {
            // Each report is followed by idling, so every re-layout finishes before the next one
            // starts.
            UiState.sendDataReport()
            shadowOf(Looper.getMainLooper()).idle()
        }

        // The child must still be at 10 after two reports. A re-layout that halved the already
        // halved value would give 5, and one that dropped the halving would give 20.
        assertEquals(10f, child.x, 0.01f)
    }

    @Test
    @Config(shadows = [DeviceGeocoder::class])
    fun aDeviceInARegionWithAPageIsShownTheRegionsWelcomePageAtTheStart() {
        // the device's fix, which its geocoder places in the stand-in's region with a welcome page
        val locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        // The fix carries the current wall-clock and elapsed-realtime times.
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 53.35; longitude = -6.26; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        val activity = startMainActivity().get()
        // Passes the startup gate without asking for the home page, then waits until a
        // WelcomeScreen is in the window's tree.
        passStartupGate(activity, homePage = false)
        idleMainUntil { findInTree<WelcomeScreen>(activity.window.decorView) != null }

        // The geolocation service chose the welcome-page path, and the single request for it
        // carried gcc=IE, the country code DeviceGeocoder returns.
        assertEquals("/welcomepageapi/getdata", GeolocationService.instance.getPage())
        assertTrue(server.received("/welcomepageapi/getdata").single().contains("gcc=IE"))
        assertTrue(findInTree<StartupView2>(activity.window.decorView)!!.isShown)
        assertTrue(findInTree<WelcomeScreen>(activity.window.decorView)!!.isShown)
        // drawn over the main module once its heading has faded in: the startup view that holds it is the screen's top child
        val screen = findInTree<SportsbookView>(activity.window.decorView)!!
        // Waits until the heading's text reaches full alpha, which is the end of its fade-in.
        idleMainUntil { findInTree<SingleLineTextView>(findInTree<WelcomeHeading>(screen)!!)!!.alpha == 1f }
        // The last child is drawn last, so the StartupView holding the page is on top.
        assertSame(findInTree<StartupView>(screen), screen.children.last())
    }
}

/** The device's geocoder: every fix is in Ireland (Robolectric's own geocoder knows no address). */
@Implements(Geocoder::class)
class DeviceGeocoder {
    /**
     * Used by Robolectric in place of Geocoder.getFromLocation. It returns one address whatever
     * maxResults is, with country code IE and the coordinates it was given.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.UK).apply { countryCode = "IE"; this.latitude = latitude; this.longitude = longitude })
}
