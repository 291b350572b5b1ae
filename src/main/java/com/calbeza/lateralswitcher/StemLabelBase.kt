/*
 * Provides a single-line, left-aligned 22pt text label that satisfies the UnderlinedText contract
 * with no-op animation hooks and zero-valued layout offsets. Its width follows UiState updates,
 * its id is built lazily from the stem, and the two format methods switch between a regular
 * pale-steel style and a bold white style while setting itemSelected.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.AnimationGroup
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.SingleLineTextView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import app.theme.ThemePresets

open class StemLabelBase(context: Context) : SingleLineTextView(context), UnderlinedText {

    override var stem: TopicStem? = null

    override var delegate: SwitcherDelegate? =null
    override var active: Boolean = false
    override var lineColor = ThemePresets.PresetPewter1
    override var enforcedScaleFactor: Float = 0F
    override var perfectFontSize: Float = 22F
        set(value) {
            // Writing the same size again returns early.
            if (field == value) return

            field = value
        }
    override var idealScaleFactor: Float = 0F
    override var hideUnderLine: Boolean = false
    override var setUnderLine: Boolean = false
    override var itemSelected = false
    override var animationGroup: AnimationGroup? = null

    override var id: String = ""
        get() {
            // Computed on first read and kept once non-empty. If buildStyleKey returns null, "" is
            // stored and the key is tried again on the next read.
            if (field == "") {
                stem?.let { field = StemLookup.buildStyleKey(it)?:""}
            }
            return field
        }

    override fun animateSelection(fromStart: Boolean) {
    }

    override fun animateScaling(originalScaling: Float, targetScaling: Float) {
    }

    override fun resetAnimation() {
    }

    override fun detachView() {
    }

    override fun recursiveDetachStem() {
    }

    override fun attachView() {
        // Only sets active; nothing in this class sets it back to false.
        active = true
    }

    override val overscrollRequired: Float
        get() = 0F
    override val selectedIndicatorAdditionalHeight: Float
        get() = 0F
    override val selectedIndicatorOffset: Float
        get() = 0F
    override val burgerIconYOffset: Float
        get() = 0F
    override val extraCardHeaderSpaceNeeded: Float
        get() = 0F

    override fun onFirstAttach() {
        textFormat = regularLeftFormat
        // keep the label 65 short of the reported width
        UiState.registerObserver { width = it.width - 65f }
        setHeight(64f)
        numberOfLines = 1
        super.onFirstAttach()
    }

    override fun dispose() {
        delegate = null
    }

    override fun applySelectedFormat() {
        // applySelectedFormat gives the regular style and clears itemSelected, while
        // applyNormalFormat below gives the bold style and sets it.
        textFormat = regularLeftFormat
        itemSelected = false
    }

    override fun applyNormalFormat() {
        textFormat = boldLeftFormat
        itemSelected = true
    }

    override fun applyScaleRatio(ratio: Float) {
    }

    override fun redraw() {

    }

    private fun getRealWidth(): Float {
        val textWidth = getTextStyle().width.toFloat()
        val maxWidth = width
        // Text wider than the view is capped 10 short of the width: text 300 with width 250 gives
        // 240, and text 180 gives 180.
        return if (textWidth > maxWidth) maxWidth - 10f else textWidth
    }

    private fun setAnchorPoint(point: Point2) {
        pivotX = point.x
        pivotY = point.y
    }

    companion object {
        private val regularLeftFormat = TextStyle(
            FontCache.getSized(22f),
            ThemePresets.PresetPaleSteel0,
            Gravity.left
        )

        private val boldLeftFormat = TextStyle(
            FontCache.getBold(22f),
            ThemePresets.PresetWhite,
            Gravity.left
        )

    }
}
