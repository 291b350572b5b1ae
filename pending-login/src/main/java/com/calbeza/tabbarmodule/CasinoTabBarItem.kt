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
import com.calbeza.gen6.util.ModuleId

/**
 * Tab bar item for the casino, labelled with the page data's label when it has one. Holding it for LONG_PRESS_TIMEOUT reports a hold, then selects it.
 */
class CasinoTabBarItem(context: Context, private val tabLabel: String? = null) : BaseTabItem<TabBarModule>(context) {
    override var tabType: NavigationTab? = NavigationTab.CASINO
    override var imageName = if (UiState.darkMode) "tabbarmodule/Casino/Casino.png" else "tabbarmodule/Casino/Casino-Light.png"
    override var mlKey = "casino"
    override var tapHandler: ((Tap) -> Unit)? = {
        if (!selectionHandled) delegate?.get()?.onCasinoSelected(this)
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
                            listener.onCasinoHeld()
                            listener.onCasinoSelected(this)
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

    override fun onFirstAttach() {
        super.onFirstAttach()
        tabLabel?.let { text -> label.subscribe(mlKey, ModuleId.TabBarModule) { text } }
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }
}
