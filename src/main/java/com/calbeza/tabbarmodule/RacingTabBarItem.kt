/*
 * Implements the Racing tab with the same tap-or-hold selection as the other tab items. A press
 * starts a 500 ms timer on a main-looper Handler. When the timer fires and a listener is present,
 * it marks selectionHandled, plays haptics and queues onRacingHeld followed by onRacingSelected. A
 * release removes the timer, lets tapHandler select only if the hold did not, and resets the flag;
 * a cancel just removes the timer and resets the flag.
 */
package com.calbeza.tabbarmodule

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.Haptics

/**
 * Tab bar item for Racing.
 */

public class RacingTabBarItem(context: Context) : BaseTabItem<TabBarModule>(context) {
    override var tabType: NavigationTab? = NavigationTab.RACING
    override var imageName = if (UiState.darkMode) "tabbarmodule/Racing/Racing.png" else "tabbarmodule/Racing/Racing-Light.png"
    override var mlKey = "racing"
    /**
     * Guarded by selectionHandled, which forwardTap sets before the release arrives, so a hold
     * past 500 ms selects once, not twice.
     */
    override var tapHandler: ((Tap) -> Unit)? = {
        if (!selectionHandled) delegate?.get()?.onRacingSelected(this)
    }
    private var pressHandler: Handler? = null
    private var selectionHandled = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN     -> {
                                            // Holding 500ms
                                            val forwardTap = {
                                                val listener = delegate?.get()
                                                if (listener != null) {
                                                    // The delegate is read when the timer fires, not at
                                                    // press time; with none set, the hold does nothing
                                                    // and the later tap finds no delegate either.
                                                    selectionHandled = true
                                                    Haptics.playLongPress(this)
                                                    post {
                                                        listener.onRacingHeld()
                                                        listener.onRacingSelected(this)
                                                    }
                                                }
                                            }
                                            // 500 ms is the hold threshold: a press released at
                                            // 499 ms goes through tapHandler, and one held to 500
                                            // ms goes through forwardTap.
                                            pressHandler = Handler(Looper.getMainLooper()).apply {
                                                postDelayed({ forwardTap() }, 500)
                                            }
                                        }

            MotionEvent.ACTION_UP       -> {
                                            pressHandler?.removeCallbacksAndMessages(null)
                                            tapHandler?.invoke(Tap(Point2(event.rawX, event.rawY), event))
                                            // Reset after tapHandler has read it; resetting first
                                            // would let a hold also select on release.
                                            selectionHandled = false
                                        }

            MotionEvent.ACTION_CANCEL   -> {
                                            pressHandler?.removeCallbacksAndMessages(null)
                                            selectionHandled = false
                                        }
        }
        // performClick runs once per gesture, on UP. Returning true keeps the later events of the
        // gesture coming to this view.
        if (event.actionMasked == MotionEvent.ACTION_UP) super.performClick()
        return true
    }

    public override fun performClick(): Boolean {
        super.performClick()
        return true
    }
}
