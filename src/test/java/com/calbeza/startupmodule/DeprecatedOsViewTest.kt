/*
 * Checks the screen shown on an unsupported OS release. It is mounted under a root ComponentView
 * on a plain Robolectric activity, and its primary button's tap handler is called directly, with
 * no real touch dispatched. Before each test, setUp prepares the preferences store, the global
 * logger, one https browser activity and the scaling metrics. show then attaches the view and
 * drains the main looper. The opened page is read from the activity's shadow, so the browser
 * intent is expected to be started from that activity.
 */
package com.calbeza.startupmodule

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.Logger
import com.calbeza.gen6.util.PreferenceKey
import com.calbeza.gen6.util.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The unsupported-OS screen: it names the OS release, and its button opens the last site in the browser. */
@RunWith(RobolectricTestRunner::class)
class DeprecatedOsViewTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UserPreferences.initPreferences(context)
        GlobalState.logger = Logger.getOrCreate("8.0.44.00", "804400")
        // Registers one activity that answers https VIEW intents in the default category. The
        // button's intent resolves to it, which lets the test check the resolved package.
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        }
        UiState.setScalingMetrics(1080, 1920, 0f, 0f, 0f, 0f)
    }

    /**
     * This is built when the test instance is constructed, which is before setUp runs. The views
     * themselves are only created later in show, after preferences and scaling are ready.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun show(): DeprecatedOsView {
        val root = ComponentView(activity)
        val view = DeprecatedOsView(activity)
        root.addChild(view)
        // Idling runs the work the view posted on attach, so the message text and the button's
        // handler exist before the test reads them.
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    private fun tap(view: DeprecatedOsView) {
        val time = SystemClock.uptimeMillis()
        // An ACTION_UP at the origin, wrapped in a Tap and handed straight to the button's
        // handler.
        val event = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0)
        view.primaryButton.tapHandler!!.invoke(Tap(Point2(0f, 0f), event))
    }

    @Test
    fun namesTheReleaseAndOpensTheLastSite() {
        // A saved LAST_DOMAIN is the site the button is expected to open.
        UserPreferences.setStringPref(PreferenceKey.LAST_DOMAIN, "https://127.0.0.1:8765/")
        val view = show()

        assertTrue(view.message.text!!.contains(Build.VERSION.RELEASE))
        tap(view)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://127.0.0.1:8765/"), opened.data)
        assertEquals("org.example.browser", opened.component!!.packageName)
    }

    @Test
    fun withoutASavedSiteTheDefaultOneOpens() {
        val view = show()
        tap(view)
        // No LAST_DOMAIN is written in this test, so the button falls back to its fixed default
        // site.
        assertEquals(Uri.parse("https://www.sportsbook.example/"), shadowOf(activity).nextStartedActivity.data)
    }
}
