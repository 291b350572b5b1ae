/*
 * Shows a virtual-sports tab item that reports each finished touch to its tab bar as a virtuals
 * selection, with no long-press handling. Only ACTION_UP triggers tapHandler and performClick.
 * Every event is consumed so the release still arrives.
 */
package com.calbeza.tabbarmodule

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState

class VirtualsTabItem(context: Context) : BaseTabItem<TabBarModule>(context) {

    override var tabType: NavigationTab? = NavigationTab.VIRTUALS

    override var imageName: String = if (UiState.darkMode) VIRTUALS_IMAGE_DARK else VIRTUALS_IMAGE_LIGHT

    override var mlKey: String = "virtualsports"

    /**
     * Here `this` is the item, passed on so the tab bar knows which item was chosen.
     */
    override var tapHandler: ((Tap) -> Unit)? = { tap ->
        notifyVirtualsSelected(this, tap)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> {
                tapHandler?.invoke(Tap(Point2(event.rawX, event.rawY), event))
            }
        }
        if (event.actionMasked == MotionEvent.ACTION_UP) super.performClick()
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    companion object {
        private fun notifyVirtualsSelected(me: VirtualsTabItem, tap: Tap) {
            // Does nothing when the weak delegate is unset or already cleared.
            me.delegate?.get()?.onVirtualsItemSelected(me)
        }
    }
}
