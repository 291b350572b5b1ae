/*
 * Defines the My Bets tab item, which is selected by a tap or by a 500 ms hold and carries a badge
 * child. ACTION_DOWN schedules selectTab on a main-looper Handler, and ACTION_UP cancels it and
 * runs tapHandler; selectionHandled links the two so that a hold does not also select on release.
 * The badge is created lazily, added on first attach, positioned in onChildrenUpdate and redrawn
 * when the selection changes or performClick runs.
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
 * Tab bar item for My Bets, with an open bets badge next to its icon.
 */

public class MyBetsTabBarItem(context: Context): BaseTabItem<TabBarModule>(context) {
    override var tabType: NavigationTab? = NavigationTab.MYBETS
    override var imageName = if (UiState.darkMode) "tabbarmodule/My-Bets/My-Bets.png" else "tabbarmodule/My-Bets/My-Bets-Light.png"
    override var mlKey = "mybets"
    /**
     * Skipped after a long press has already selected the tab, so one gesture never selects twice:
     * a 600 ms hold selects at 500 ms, and the UP at 600 ms finds the flag set.
     */
    override var tapHandler: ((Tap) -> Unit)? = {
        if (!selectionHandled) delegate?.get()?.onMyBetsSelected(this)
    }
    private var selectionHandled = false
    private val openBetsContainer by lazy { OpenBetsView(context) }

    override fun onLayoutChildren() {
        // The badge fill depends on the parent's tabSelected, so a selection change must redraw
        // it.
        if (selectedChanged) {
            openBetsContainer.markGraphicsInvalidated()
        }
        super.onLayoutChildren()
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        addChild(openBetsContainer)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // Places the badge's left edge 9 units right of the item's centre, so an 80-wide item puts
        // it at x = 49.
        val openBetsContainerX = width / 2 + 9
        openBetsContainer.x = openBetsContainerX
    }

    /**
     * Runs the long-press timer started on ACTION_DOWN; cancelled on ACTION_UP or ACTION_CANCEL.
     */
    private var pressHandler: Handler? = null

    /**
     * Long-press selection: marks the press as handled, gives haptic feedback
     * and notifies the delegate from the view's message queue.
     */
    private fun selectTab() {
        (delegate?.get())?.let { delegate ->
            this.selectionHandled = true

            Haptics.playLongPress(this)

            post {
                delegate.onMyBetsHeld()
                delegate.onMyBetsSelected(this)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN     -> {
                                            // Holding the press for 500ms selects the tab
                                            val forwardTap = { selectTab() }
                                            pressHandler = Handler(Looper.getMainLooper()).apply {
                                                postDelayed({ forwardTap() }, 500)
                                            }
                                        }

            MotionEvent.ACTION_UP       -> {
                                            // A release before 500 ms removes the pending hold
                                            // timer, so only the tap path below selects.
                                            pressHandler?.removeCallbacksAndMessages(null)
                                            tapHandler?.invoke(Tap(Point2(event.rawX, event.rawY), event))
                                            // Cleared after the tap handler has read it, so the
                                            // next gesture starts unhandled.
                                            selectionHandled = false
                                        }

            MotionEvent.ACTION_CANCEL   -> {
                                            pressHandler?.removeCallbacksAndMessages(null)
                                            selectionHandled = false
                                        }
        }
        performClick()
        return true
    }

    public override fun performClick(): Boolean {
        super.performClick()
        openBetsContainer.markGraphicsInvalidated()
        return true
    }
}
