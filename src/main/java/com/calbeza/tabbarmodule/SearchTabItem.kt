/*
 * Makes the search tab selectable by a tap and by a hold. A down touch starts a 500 ms timer on
 * the main looper. If the timer fires and a delegate is set, the tab plays a long-press haptic,
 * raises longPressed and posts a reset and then a selection to that delegate. An up touch cancels
 * the timer and runs tapHandler, which checks the flag before clearing it.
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

class SearchTabItem(context: Context) : BaseTabItem<TabBarModule>(context) {

    override var tabType: NavigationTab? = NavigationTab.SEARCH
    /**
     * Picked once when the item is built, from the dark mode setting at that moment.
     */
    override var imageName = if (UiState.darkMode)"tabbarmodule/Search/Search.png" else "tabbarmodule/Search/Search-Light.png"
    override var mlKey = "search"
    private var longPressHandler: Handler? = null
    private var longPressed = false

    // A tap only selects the item when it did not end a long press.
    override var tapHandler: ((Tap) -> Unit)? = {

        if (!longPressed){
            delegate?.get()?.onItemSelected(this)
        }
    }

    /**
     * DOWN arms a 500 ms long-press timer, UP cancels any pending timer before running tapHandler,
     * and CANCEL drops the timer without a tap.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    val firePendingLongPress: () -> Unit = {
                        delegate?.get()?.let {
                            // Set before the release arrives, so the tap that follows selects
                            // nothing more.
                            longPressed = true
                            Haptics.playLongPress(this)
                            // Reset comes before selection, so the held item ends up as the only
                            // one selected.
                            post {
                                it.onSelectionReset()
                                it.onItemSelected(this)
                            }
                        }
                    }

                    // Kept so that a release or cancel can drop the pending hold before it fires.
                    longPressHandler = Handler(Looper.getMainLooper()).apply {
                        postDelayed(firePendingLongPress, 500)
                    }
                }

                MotionEvent.ACTION_UP -> {
                    // Released within 500 ms, the hold never fires and this counts as a plain tap.
                    longPressHandler?.removeCallbacksAndMessages(null)
                    tapHandler?.invoke(Tap(touch = Point2(event.rawX, event.rawY), event = event))
                    // Cleared only after tapHandler has read it; the other order would select
                    // twice.
                    longPressed = false
                }

                MotionEvent.ACTION_CANCEL -> {
                    longPressHandler?.removeCallbacksAndMessages(null)
                    longPressed = false
                }
            }
        if (event.actionMasked == MotionEvent.ACTION_UP) super.performClick()
        // Returning true keeps the later events of the gesture coming to this view.
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }
}
