/*
 * Gives switcher items a layout view in which every SwitchableItem metric reports zero, the font
 * size ignores writes and scaling does nothing, so subclasses override only what they need.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState

abstract class BaseSwitcherItem(context: Context) : LayoutView(context), StemObserver, SwitchableItem {

    override val selectedIndicatorAdditionalHeight: Float
        get() = 0f

    override val selectedIndicatorOffset: Float
        get() = 0f

    override var perfectFontSize: Float
        get() = 0f
        set(value) {}

    override val burgerIconYOffset: Float
        get() = 0f

    override val overscrollRequired: Float
        get() = 0f

    override val extraCardHeaderSpaceNeeded: Float
        get() = 0f

    override fun animateScaling(originalScaling: Float, targetScaling: Float) {}

    /**
     * The observer is removed from UiState before the SwitchableItem default dispose runs, so
     * UiState callbacks stop reaching a disposed item.
     */
    override fun dispose() {
        UiState.unregisterObserver(this)
        super<SwitchableItem>.dispose()
    }

    open fun prepareForReuse() {}

    /**
     * After this, calls made through delegate with a safe call are skipped.
     */
    open fun clearDelegate() {
        delegate = null
    }
}
