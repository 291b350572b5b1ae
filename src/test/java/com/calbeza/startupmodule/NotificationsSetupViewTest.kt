/*
 * Checks the notification prompt inside a running MainActivity. The shadow NotificationManager
 * reports notifications as disabled, so the prompt has a permission to ask for. Each test starts
 * its own activity, attaches the prompt under a root ComponentView, and calls the primary button's
 * tap handler. It then answers the recorded permission request by calling
 * onRequestPermissionsResult on the activity. The listener flags or counts its callbacks, and the
 * main looper is advanced in 100 ms slices so the prompt's timed steps can finish.
 */
package com.calbeza.startupmodule

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.calbeza.feature.startup.ui.FirebaseForTests
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.sportsbook.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import testsupport.startMainActivity

/** The notification prompt of the startup gate: "allow" asks for the permission, and the gate goes on once it is answered. */
@RunWith(RobolectricTestRunner::class)
class NotificationsSetupViewTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs first in setUp, before the preferences store and any activity exist.
        FirebaseForTests.init()
        UserPreferences.initPreferences(context)
        GlobalState.logger = SilentLogger
        UiState.setScalingMetrics(1080, 1920, 0f, 0f, 0f, 0f)
        // Notifications are off, the state in which tapping allow is expected to request
        // POST_NOTIFICATIONS.
        shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
    }

    @Test
    fun allowingNotificationsMovesTheGateOn() {
        val activity = startMainActivity().get()
        var progressed = false
        var skipped = false
        val prompt = NotificationsSetupView(activity)
        prompt.delegate = object : StartupListener {
            override fun onStartupProgress() { progressed = true }
            override fun onStartupComplete() {}
            override fun onStartupError() { skipped = true }
        }
        ComponentView(activity).addChild(prompt)
        shadowOf(Looper.getMainLooper()).idle()

        val time = SystemClock.uptimeMillis()
        prompt.primaryButton.tapHandler!!.invoke(Tap(Point2(0f, 0f), MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0)))
        val asked = shadowOf(activity).lastRequestedPermission
        // Exactly one permission is asked for; nothing else is requested with it.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())

        // One result entry, matching the single requested permission.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The enabled step plays for two seconds
        repeat(50) { if (!progressed) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        // The loop above allows at most five seconds and stops once progress arrives. A grant must
        // report progress and never onStartupError.
        assertTrue(progressed)
        assertFalse(skipped)
    }

    @Test
    fun denyingNotificationsMovesTheGateOnOnce() {
        val activity = startMainActivity().get()
        var progressed = 0
        val prompt = NotificationsSetupView(activity)
        prompt.delegate = object : StartupListener {
            override fun onStartupProgress() { progressed++ }
            override fun onStartupComplete() {}
            override fun onStartupError() {}
        }
        ComponentView(activity).addChild(prompt)
        shadowOf(Looper.getMainLooper()).idle()

        val time = SystemClock.uptimeMillis()
        prompt.primaryButton.tapHandler!!.invoke(Tap(Point2(0f, 0f), MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0)))
        val asked = shadowOf(activity).lastRequestedPermission
        // A denial is delivered the same way as a grant, with a single DENIED entry.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Long enough for the enabled step's two seconds as well as the dismissal's half second
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        // All 40 slices run with no early stop, so a second progress call from either timed path
        // would be counted. The count must be exactly one.
        assertEquals(1, progressed)
    }
}
