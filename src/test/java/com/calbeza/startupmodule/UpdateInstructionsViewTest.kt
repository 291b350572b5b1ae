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

    @Test
    fun downloadsTheBuildThenInstallsIt() {
        val activity = startMainActivity().get()
        val view = UpdateInstructionsView(activity, "8.0.45")
        ComponentView(activity).addChild(view)
        shadowOf(Looper.getMainLooper()).idle()

        val downloads = shadowOf(context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        val id = downloads.requestCount - 1L
        val request = shadowOf(downloads.getRequest(id))
        assertEquals(server.baseUrl() + "/appconfigapi/gen6/android/downloadlink", request.uri.toString().substringBefore('?'))
        assertTrue(request.destination.path!!.endsWith("/app-8.0.45.apk"))

        // The download manager's completion broadcast, to the receiver the screen registered
        val done = Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)
        shadowOf(context).registeredReceivers.filter { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) }.forEach { it.broadcastReceiver.onReceive(context, done) }

        val update = view.children.filterIsInstance<UpdateInstructionsView.UpdateButton>().single()
        val time = SystemClock.uptimeMillis()
        update.tapHandler!!.invoke(Tap(Point2(0f, 0f), MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0)))
        val install = shadowOf(context).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.data.toString().endsWith("/app-8.0.45.apk"))
    }
}
