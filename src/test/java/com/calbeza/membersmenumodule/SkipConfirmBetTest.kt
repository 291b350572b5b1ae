/*
 * Starts the main activity against a local server, installs a JalvedorView bet slip as
 * GlobalState.listener, and waits for its web view to initialise. It then adds the
 * skip-confirmation row in its own FrameLayout and taps its switch. The assertion reads the stored
 * SKIP_CONFIRM_BET_ENABLED preference straight after the tap, without idling.
 */
package com.calbeza.membersmenumodule

import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.util.FeatureFlagKey
import com.calbeza.gen6.util.UserPreferences
import com.calbeza.sportsbook.MainActivity
import jalvedor.JalvedorView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.idleMainUntil
import testsupport.startStandInServer
import testsupport.startMainActivity

/** The members menu's "skip bet confirmation" row: switched on, the bet slip takes the choice and keeps it. */
@RunWith(RobolectricTestRunner::class)
class SkipConfirmBetTest {

    @Test
    fun switchingItOnTellsTheBetSlipAndKeepsTheChoice() {
        val server = startStandInServer()
        try {
            val activity = startMainActivity().get()
            val slip = JalvedorView(activity)
            // The slip becomes the global listener before the row exists.
            GlobalState.listener = slip
            activity.addContentView(slip, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // The row is built only after the slip's web view is ready.
            idleMainUntil { slip.webView.initialised }
            val root = FrameLayout(activity)
            // addContentView adds to the existing content rather than replacing it, so the slip
            // and the row are both attached.
            activity.addContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            val row = SkipConfirmBetToggleView(activity)
            root.addView(row)
            // The switch's tapHandler is present only once the row has built it.
            idleMainUntil { row.switchButton.tapHandler != null }

            row.switchButton.tapHandler!!(Tap(Point2(1f, 1f), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0)))

            // the bet slip keeps the choice (JalvedorView.setSkipConfirmBet)
            assertEquals(true, UserPreferences.getBooleanPref(FeatureFlagKey.SKIP_CONFIRM_BET_ENABLED))
        } finally {
            server.stop()
        }
    }
}
