/*
 * Contract for items in the lateral switcher, with zero defaults for layout offsets and no-op
 * defaults for animation. Detaching a stem first unregisters the item. An unselected item is then
 * laid out again, while a selected one reports the change and its removal to the delegate.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.createTween
import com.calbeza.gen6.validation.Validatable

interface SwitchableItem: StemObserver, LayoutNode {
    var idealScaleFactor: Float
    var active: Boolean
    var id: String
    var itemSelected: Boolean
    var perfectFontSize: Float
        get() = 0f
        set(value) {}
    var delegate: SwitcherDelegate?
    fun applyScaleRatio(ratio: Float)
    fun applyNormalFormat()
    fun applySelectedFormat()
    fun resetAnimation() {}
    val extraCardHeaderSpaceNeeded: Float
        get() = 0f
    val overscrollRequired: Float
        get() = 0f
    val burgerIconYOffset: Float
        get() = 0f
    val selectedIndicatorOffset: Float
        get() = 0f
    val selectedIndicatorAdditionalHeight: Float
        get() = 0f
    fun animateScaling(originalScaling: Float, targetScaling: Float) {}
    fun dispose() {
        delegate = null
    }

    // Unregisters and releases the stem; a selected item is faded out and handed back to the delegate.
    override fun detachStem() {
        // The sibling count is read before the stem is cleared; for example, a parent with 3
        // children gives 3.
        val count = stem?.parent?.getChildren()?.count() ?: 0
        UiState.unregisterObserver(this as Validatable)
        if (stem != null) {
            stem?.removeDelegate(this)
            stem = null
        }
        // Items that are not ComponentViews, or that have no delegate, stop here after
        // unregistering.
        val item2 = this as? ComponentView ?: return
        val delegate = this.delegate ?: return
        animationGroup?.start()
        if (!itemSelected) {
            if (delegate.canSwitch()) {
                item2.onInvalidated()
            }
            item2.onLayoutPass()
        } else {
            // Without experimental features, a selected item returns before notifying the
            // delegate.
            if (!GlobalState.sportsConfig.experimentalFeatures) {
                return
            }
            // Fading to 0.2, disabling touch and caching happen only when another sibling remains.
            if (delegate.canSwitch() && count > 1) {
                applySelectedFormat()
                createTween(
                    { alpha -> item2.alpha = alpha },
                    { 1f },
                    { 0.2f }
                )
                item2.userInteractionEnabled = false
                LateralSwitcher2.cachedItems.value.add(this)
            }
            delegate.onSelectionChanged()
            delegate.onItemRemoved(this)
        }
    }
    fun animateSelection(fromStart: Boolean)
    var animationGroup: AnimationGroup?
}
