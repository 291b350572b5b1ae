/*
 * Covers the in-app update from the download it starts to the install intent it fires.
 * openUpdateScreen mounts an UpdateInstructionsView for a given version inside a running
 * MainActivity and returns the id of the newest DownloadManager request. Each test then sets that
 * request's status on the shadow and calls broadcastDownloadComplete. The update button is then
 * found among the screen's children, and its tap handler is checked or invoked. A local server is
 * started before and stopped after each test, so the expected download link is built from its base
 * URL.
 */
package com.calbeza.startupmodule

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.sportsbook.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stubserver.StubServer
import testsupport.startStandInServer
import testsupport.startMainActivity

/** The in-app APK update: the new build is downloaded from the site's download link, then "update" hands it to the installer. */
@RunWith(RobolectricTestRunner::class)
class UpdateInstructionsViewTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = startStandInServer()
        UserPreferences.initPreferences(context)
        UiState.setScalingMetrics(1080, 1920, 0f, 0f, 0f, 0f)
        // Frames only as the clock is moved on: the prompt's spinner never ends
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun stop() = server.stop()

    /**
     * A getter, so every read wraps the download service of the current application context.
     */
    private val downloads get() = shadowOf(context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    /** Opens the update screen for [version]; gives the screen and the id of the download it started. */
    private fun openUpdateScreen(version: String): Pair<UpdateInstructionsView, Long> {
        val activity = startMainActivity().get()
        val view = UpdateInstructionsView(activity, version)
        ComponentView(activity).addChild(view)
        shadowOf(Looper.getMainLooper()).idle()
        // The id is taken as requestCount - 1. With only the screen's request enqueued, that is 0.
        // This relies on the screen's request being the latest one.
        return view to downloads.requestCount - 1L
    }

    /** The download manager's completion broadcast for [id], to the receiver the screen registered */
    private fun broadcastDownloadComplete(id: Long) {
        val done = Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)
        // Calls onReceive directly on each receiver whose filter has the completion action, rather
        // than sending a broadcast through the system.
        shadowOf(context).registeredReceivers.filter { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) }.forEach { it.broadcastReceiver.onReceive(context, done) }
    }

    @Test
    fun downloadsTheBuildThenInstallsIt() {
        val (view, id) = openUpdateScreen("8.0.45")
        val request = shadowOf(downloads.getRequest(id))
        // Only the part before the query is compared, as the query carries parameters.
        assertEquals(server.baseUrl() + "/appconfigapi/gen6/android/downloadlink", request.uri.toString().substringBefore('?'))
        // The destination file name carries the requested version.
        assertTrue(request.destination.path!!.endsWith("/app-8.0.45.apk"))

        // The status is set before the broadcast, because ACTION_DOWNLOAD_COMPLETE carries only
        // the download id and no outcome.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        broadcastDownloadComplete(id)

        val update = view.children.filterIsInstance<UpdateInstructionsView.UpdateButton>().single()
        val time = SystemClock.uptimeMillis()
        update.tapHandler!!.invoke(Tap(Point2(0f, 0f), MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0)))
        // Read from the application's shadow, where the install intent is expected to be recorded.
        val install = shadowOf(context).nextStartedActivity
        // The MIME type Android uses for APK files.
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.data.toString().endsWith("/app-8.0.45.apk"))
    }

    @Test
    fun failedDownloadOffersNoInstall() {
        val (view, id) = openUpdateScreen("8.0.46")
        shadowOf(downloads.getRequest(id)).status = DownloadManager.STATUS_FAILED

        // The completion broadcast also arrives for a failed download
        broadcastDownloadComplete(id)

        val update = view.children.filterIsInstance<UpdateInstructionsView.UpdateButton>().single()
        // With no handler and zero alpha, the button is present but invisible and does nothing
        // when tapped.
        assertNull(update.tapHandler)
        assertEquals(0f, update.alpha)
    }
}
