package com.calbeza.startupmodule

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.calbeza.feature.startup.ui.FirebaseForTests
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.mainmodule.MainModule
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetwork
import java.time.Duration
import testsupport.allowPrompt
import testsupport.findInTree
import testsupport.passStartupGate
import testsupport.startMainActivity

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

    private val activity = startMainActivity().get()

    private fun runFor(seconds: Int, until: () -> Boolean) =
        repeat(seconds * 10) { if (!until()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    @Test
    fun offlineSplashThenThePromptsInTurnThenTheMainScreen() {
        val screen = activity.window.decorView
        // The screen comes with the first frame, when the activity's compose view composes its host
        runFor(1) { findInTree<StartupView>(screen) != null }
        val gate = findInTree<StartupView>(screen)!!
        assertTrue(gate.children.any { it is StartupSplashView })
        assertNull(findInTree<MainModule>(screen))

        // The system reports a network
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        runFor(5) { gate.children.none { it is StartupSplashView } }
        assertTrue(gate.children.none { it is StartupSplashView })

        // No location inside a geofence yet: the location prompt first
        val location = gate.children.filterIsInstance<LocationSetupView>().single()
        allowPrompt(activity, location)
        runFor(10) { gate.children.any { it is NotificationsSetupView } }

        val notifications = gate.children.filterIsInstance<NotificationsSetupView>().single()
        allowPrompt(activity, notifications)
        runFor(10) { findInTree<MainModule>(screen) != null }
        assertNotNull(findInTree<MainModule>(screen))
    }

    @Test
    fun aStartWithTheLocationPermissionAlreadyGrantedPassesTheGate() {
        // The user allowed location at an earlier start (nothing reads the permission before the gate's checks)
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Network, then the location prompt's Allow (nothing is asked) and the notifications prompt, up to the main screen
        assertNotNull(passStartupGate(activity, homePage = false))
    }
}
