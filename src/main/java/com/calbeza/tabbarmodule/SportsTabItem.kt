/*
 * Shows a sports tab item, or a search item when the search tab is enabled, and reports both taps
 * and presses held for LONG_PRESS_TIMEOUT to its tab bar. A press schedules a delayed main-thread
 * callback, and releasing or cancelling removes it. A release also runs tapHandler, which skips
 * notifying when the long press has already fired.
 */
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

class SportsTabItem(context: Context) : BaseTabItem<TabBarModule>(context) {

    private var pressHandler: Handler? = null
    private var longPressed = false

    override var tabType: NavigationTab? = NavigationTab.SPORTS

    override var imageName: String = if (TabBarModule.searchTabEnabled) {
        if (UiState.darkMode) SEARCH_IMAGE_DARK else SEARCH_IMAGE_LIGHT
    } else {
        if (UiState.darkMode) SPORTS_IMAGE_DARK else SPORTS_IMAGE_LIGHT
    }

    override var mlKey: String = "sports"

    override var tapHandler: ((Tap) -> Unit)? = { tap ->
        notifySportsSelected(this, tap)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each press creates a new handler, which runs handleLongPress after 500 ms unless
                // ACTION_UP or ACTION_CANCEL removed it first.
                this::handleLongPress.let {
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({ invokeFunction(it) }, LONG_PRESS_TIMEOUT)
                    pressHandler = handler
                }
            }

            MotionEvent.ACTION_UP -> {
                pressHandler?.removeCallbacksAndMessages(null)
                // This runs before longPressed is reset, so notifySportsSelected still sees a
                // finished long press and skips the selection.
                tapHandler?.invoke(Tap(Point2(event.rawX, event.rawY), event))
                longPressed = false
            }

            MotionEvent.ACTION_CANCEL -> {
                pressHandler?.removeCallbacksAndMessages(null)
                longPressed = false
            }
        }
        if (event.actionMasked == MotionEvent.ACTION_UP) super.performClick()
        // Consuming every event, ACTION_DOWN included, keeps ACTION_UP and ACTION_CANCEL coming to
        // this view.
        return true
    }

    private fun invokeFunction(f: () -> Unit) {
        f.invoke()
    }

    private fun handleLongPress() {
        // Without a delegate nothing happens, and longPressed stays false.
        delegate?.get()?.let {
            longPressed = true
            Haptics.playLongPress(this)
            // Posted to the view's queue, it calls onSportsTabPressed before onSportsItemSelected.
            post { selectSportsItem(it, this) }
        }
    }

    private fun selectSportsItem(tabBar: TabBarModule, me: SportsTabItem) {
        tabBar.onSportsTabPressed()
        tabBar.onSportsItemSelected(me)
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    companion object {
        // A tap that ends a long press has already been handled by the long press.
        private fun notifySportsSelected(me: SportsTabItem, tap: Tap) {
            if (!me.longPressed){
                me.delegate?.get()?.onSportsItemSelected(me)
            }
        }
    }
}
