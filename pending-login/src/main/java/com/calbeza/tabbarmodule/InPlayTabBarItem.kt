package com.calbeza.tabbarmodule

import android.annotation.SuppressLint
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
 * Tab bar item for In-Play. Holding it for LONG_PRESS_TIMEOUT reports a hold, then selects it.
 */
class InPlayTabBarItem(context: Context) : BaseTabItem<TabBarModule>(context) {
    override var tabType: NavigationTab? = NavigationTab.INPLAY
    override var imageName = if (UiState.darkMode) "tabbarmodule/In-Play/In-Play.png" else "tabbarmodule/In-Play/In-Play-Light.png"
    override var mlKey = "inplay"
    override var tapHandler: ((Tap) -> Unit)? = {
        if (!selectionHandled) delegate?.get()?.onInPlayTabSelected(this)
    }
    private var pressHandler: Handler? = null
    private var selectionHandled = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val forwardHold = {
                    delegate?.get()?.let { listener ->
                        selectionHandled = true
                        Haptics.playLongPress(this)
                        post {
                            listener.onInPlayHeld()
                            listener.onInPlayTabSelected(this)
                        }
                    }
                }
                pressHandler = Handler(Looper.getMainLooper()).apply { postDelayed({ forwardHold() }, LONG_PRESS_TIMEOUT) }
            }
            MotionEvent.ACTION_UP -> {
                // Releasing before the timeout cancels the hold; the release is then a tap.
                pressHandler?.removeCallbacksAndMessages(null)
                tapHandler?.invoke(Tap(Point2(event.rawX, event.rawY), event))
                selectionHandled = false
            }
        }
        super.performClick()
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }
}
