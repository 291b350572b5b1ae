/*
 * Turns a finger release on the Home tab into a selection. Every touch is consumed, but only
 * ACTION_UP builds a Tap at the raw screen point. tapHandler reports this item to the tab bar, and
 * then the accessibility click runs.
 */
package com.calbeza.tabbarmodule

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import com.calbeza.gamecardvisibility.CardVisibilityTracker
import com.calbeza.gen6.navigation.NavigationTab
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.UiState
import payment.PaymentSettings

/**
 * Tab bar item for Home, with no long press. Its base injects the game-card tracker and the
 * payment settings when it is built.
 */
class HomeTabBarItem(context: Context) : TabBarItemBase<TabBarModule>(context) {

    /**
     * Reading either lateinit field before its base assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gameCardVisibilityService: CardVisibilityTracker

    lateinit var repository: PaymentSettings

    override var tabType: NavigationTab? = NavigationTab.HOME

    override var imageName: String = if (UiState.darkMode) "tabbarmodule/Home/Home.png" else "tabbarmodule/Home/Home-Light.png"

    override var mlKey: String = "home"

    /**
     * Does nothing when delegate yields no tab bar.
     */
    override var tapHandler: ((Tap) -> Unit)? = {
        delegate?.get()?.onHomeTabSelected(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            // rawX and rawY are screen coordinates, not view-relative ones.
            tapHandler?.invoke(Tap(Point2(event.rawX, event.rawY), event))
        }
        if (event.actionMasked == MotionEvent.ACTION_UP) super.performClick()
        // Returning true for ACTION_DOWN lets Android deliver the later ACTION_UP here.
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }
}
