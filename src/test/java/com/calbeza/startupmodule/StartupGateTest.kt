package com.calbeza.startupmodule

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetwork
import java.time.Duration

/** The startup gate: the offline splash until the network comes, then (outside any geofence) the location and notification prompts in turn, then the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartupGateTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        FirebaseForTests.init()
        UserPreferences.initPreferences(context)
        GlobalState.logger = SilentLogger
        UiState.setScalingMetrics(1080, 1920, 0f, 0f, 0f, 0f)
        // Frames only as the clock is moved on: the prompts' spinners never end
        ShadowChoreographer.setPaused(true)
        shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
    }

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun runFor(seconds: Int, until: () -> Boolean) =
        repeat(seconds * 10) { if (!until()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    private fun allowAndGrant(prompt: PromptView) {
        val time = SystemClock.uptimeMillis()
        prompt.primaryButton.tapHandler!!.invoke(Tap(Point2(0f, 0f), MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0)))
        val asked = shadowOf(activity).lastRequestedPermission
        shadowOf(activity).grantPermissions(*asked.requestedPermissions)
        // Answered the way the system answers (the permission request's activity result), so the
        // activity ends its request in flight; one more request before that gets an empty answer.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }))
    }

    @Test
    fun offlineSplashThenThePromptsInTurnThenTheMainScreen() {
        val reported = mutableListOf<String>()
        val gate = StartupView(activity)
        gate.delegate = object : StartupDelegate {
            override fun onSetupRequired() {}
            override fun onSetupDismissed() { reported.add("dismissed") }
            override fun onStartupFinished() { reported.add("finished") }
        }
        ComponentView(activity).addChild(gate)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(gate.children.any { it is StartupSplashView })
        assertEquals(emptyList<String>(), reported)

        // The system reports a network
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(gate.children.none { it is StartupSplashView })
        assertEquals(listOf("dismissed"), reported)

        // No location inside a geofence yet: the location prompt first
        val location = gate.children.filterIsInstance<LocationSetupView>().single()
        allowAndGrant(location)
        runFor(10) { gate.children.any { it is NotificationsSetupView } }

        val notifications = gate.children.filterIsInstance<NotificationsSetupView>().single()
        allowAndGrant(notifications)
        runFor(10) { "finished" in reported }
        assertEquals(listOf("dismissed", "finished"), reported)
    }
}
