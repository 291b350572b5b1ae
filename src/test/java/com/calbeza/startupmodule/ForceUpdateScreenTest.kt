/*
 * Checks that the forced-update screen of an install with no recorded installer sends the user to
 * the site's download page in the browser. Each test starts a local server and stops it
 * afterwards, so server.baseUrl() gives the host the link must point at. The screen is attached
 * under a root ComponentView, the looper is drained, and its primary button's tap handler is
 * invoked directly.
 */
package com.calbeza.startupmodule

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.startStandInServer

/** The forced-update screen of an app not installed from the Play Store: "update" opens the site's download page in the browser. */
@RunWith(RobolectricTestRunner::class)
class ForceUpdateScreenTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = startStandInServer()
        UserPreferences.initPreferences(context)
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        shadowOf(context.packageManager).apply {
            // Installed from a download, not from the Play Store
            setInstallSourceInfo(context.packageName, null, null)
            addActivityIfNotPresent(browser)
            // This is the only https VIEW handler, so the started intent resolves to it.
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        }
        UiState.setScalingMetrics(1080, 1920, 0f, 0f, 0f, 0f)
    }

    @After
    fun stop() = server.stop()

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun tap(button: ComponentView) {
        val time = SystemClock.uptimeMillis()
        button.tapHandler!!.invoke(Tap(Point2(0f, 0f), MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0)))
    }

    @Test
    fun updateOpensTheDownloadPageOfTheSite() {
        val screen = ForceUpdateScreen(activity)
        ComponentView(activity).addChild(screen)
        // Drains the posted layout work so the primary button has its tap handler.
        shadowOf(Looper.getMainLooper()).idle()

        tap(screen.primaryButton)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // Only the part before the query is compared, because the query carries parameters. Of
        // those, the next line checks only l, which is expected to be "row".
        assertEquals(server.baseUrl() + "/appconfigapi/gen6/android/downloadlink", opened.data.toString().substringBefore('?'))
        assertEquals("row", opened.data!!.getQueryParameter("l"))
        assertEquals("org.example.browser", opened.component!!.packageName)
    }
}
