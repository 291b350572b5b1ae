package com.calbeza.tabbarmodule

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.util.Haptics

/**
 * A tab bar item that can be held: holding it for LONG_PRESS_TIMEOUT reports the hold to the tab
 * bar, then selects it; a shorter press is a tap that selects it.
 */
abstract class HeldTabBarItem(context: Context) : BaseTabItem<TabBarModule>(context) {
    private var pressHandler: Handler? = null
    private var selectionHandled = false

    protected abstract fun onHeld(tabBar: TabBarModule)

    protected abstract fun onSelected(tabBar: TabBarModule)

    override var tapHandler: ((Tap) -> Unit)? = {
        if (!selectionHandled) delegate?.get()?.let { onSelected(it) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val forwardHold = {
                    delegate?.get()?.let { tabBar ->
                        selectionHandled = true
                        Haptics.playLongPress(this)
                        post {
                            onHeld(tabBar)
                            onSelected(tabBar)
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
            MotionEvent.ACTION_CANCEL -> {
                pressHandler?.removeCallbacksAndMessages(null)
                selectionHandled = false
            }
        }
        if (event.actionMasked == MotionEvent.ACTION_UP) super.performClick()
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }
}
