/*
 * Drives the location prompt inside a running MainActivity, whose permission requests and started
 * activities are recorded by its shadow. show attaches a LocationSetupView under a root view, with
 * a StartupListener whose progress callback each test supplies; completion and error are ignored.
 * With the choreographer paused, timed steps only advance as the looper's clock is moved on, so
 * the tests step it in 100 ms slices. The three tests cover a granted permission, a restricted
 * location through onRestricted, and approximate-only location through onPreciseLocationDisabled.
 */
package com.calbeza.startupmodule

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import com.calbeza.geolocationmodule.GeolocationService
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import testsupport.startMainActivity

/** The location prompt of the startup gate: "allow" asks for location, a granted answer moves the gate on; a restricted location shows the support contact. */
@RunWith(RobolectricTestRunner::class)
class LocationSetupViewTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UserPreferences.initPreferences(context)
        GlobalState.logger = SilentLogger
        UiState.setScalingMetrics(1080, 1920, 0f, 0f, 0f, 0f)
        // Frames only as the clock is moved on: the prompt's spinner never ends
        ShadowChoreographer.setPaused(true)
    }

    /**
     * Started when the test instance is constructed, which is before setUp runs.
     */
    private val activity = startMainActivity().get()

    private fun tap(button: ComponentView) {
        val time = SystemClock.uptimeMillis()
        button.tapHandler!!.invoke(Tap(Point2(0f, 0f), MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0)))
    }

    /**
     * progress runs each time the prompt reports onStartupProgress to its delegate.
     */
    private fun show(progress: () -> Unit): LocationSetupView {
        val prompt = LocationSetupView(activity)
        prompt.delegate = object : StartupListener {
            override fun onStartupProgress() = progress()
            override fun onStartupComplete() {}
            override fun onStartupError() {}
        }
        ComponentView(activity).addChild(prompt)
        shadowOf(Looper.getMainLooper()).idle()
        return prompt
    }

    @Test
    fun allowingLocationMovesTheGateOn() {
        var progressed = false
        val prompt = show { progressed = true }

        tap(prompt.primaryButton)
        // lastRequestedPermission holds the activity's latest requestPermissions call. The test
        // only requires fine location to be among the permissions it asked for.
        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))

        // The permissions are granted in the shadow first, so later permission checks agree with
        // the result. That result is then passed to the activity as the system would deliver it,
        // with one GRANTED entry per requested permission.
        shadowOf(activity).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // The confirmed state plays for three seconds before the next prompt
        repeat(100) { if (!progressed) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        // The loop above allows at most 100 slices of 100 ms, ten seconds of clock time, and stops
        // advancing once progress is seen.
        assertTrue(progressed)
    }

    @Test
    fun restrictedLocationOffersTheSupportLine() {
        val prompt = show {}
        // Calls the restricted path directly instead of waiting for a geolocation answer.
        prompt.onRestricted()
        shadowOf(Looper.getMainLooper()).idle()

        // single() fails if the prompt shows no contact view, or more than one.
        val contact = prompt.children.filterIsInstance<StartupContactView>().single()
        // The call row is the only LayoutView in the contact view that has a tap handler.
        val call = contact.children.filterIsInstance<LayoutView>().single { it.tapHandler != null }
        tap(call)
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, dial.action)
        assertEquals("tel://" + GeolocationService.instance.phoneNumberWithDefault.replace(" ", ""), dial.data.toString())
    }

    @Test
    fun preciseLocationOffSendsTheUserToTheAppsSettings() {
        val prompt = show {}
        // The user allowed only the approximate location
        prompt.onPreciseLocationDisabled()
        // One 100 ms slice lets the prompt's change of state take effect before the button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        tap(prompt.primaryButton)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent points at this app's own package through a package: URI.
        assertEquals("package:" + activity.packageName, settings.data.toString())
    }
}
