/*
 * Draws a coral speech-bubble view: a rounded rectangle holding a centred, wrapping text label,
 * with a small triangular nib on top placed under the horizontal position imageX. The outer view
 * sizes itself from the label in onChildrenUpdate. HighlightedLabel measures its text, multiplies
 * its height by the number of wrapped lines and asks the outer view to lay out again. Text
 * enclosed in U+0001 markers is recorded when the text is transformed and later styled bold and
 * navy in getAttributes. Taps, show and onReset call toggleImageCallback, and show and onReset
 * also hand the view to PopupManager.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.AnimatedVisibility
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemLabel
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets
import kotlin.math.ceil

internal class MembersMenuItem5(context: Context): StemView(context), AnimatedVisibility {
    private val label = HighlightedLabel(context, this)
    /**
     * No-op by default; the owner sets it to react when the bubble is shown, reset or tapped.
     */
    var toggleImageCallback: () -> Unit = { }
    val nib = Nib(context)

    private var borderRect: ScaledRect = ScaledRect()
    private var highlightRect: ScaledRect = ScaledRect()

    /**
     * Absolute x the nib should sit under; onChildrenUpdate subtracts this view's x to get the
     * nib's local position.
     */
    var imageX: Float = 0f

    /**
     * Replaced in onFirstAttach by a handler that only calls toggleImageCallback, so after attach
     * a tap no longer adds a popup.
     */
    override var tapHandler: ((Tap) -> Unit)? = {
        toggleImageCallback()
        PopupManager.addPopup(this, 0.2f)
    }

    override fun show() {
        toggleImageCallback()
        PopupManager.addPopup(this, 0.2f)
    }

    override fun onFirstAttach() {
        markTransparent()
        
        label.stem = stem
        label.moduleName = ModuleId.MembersMenuModule
        label.stemAttributeName = ComponentRegistry.membersMenuItem5LabelAttrName
        
        label.textFormat = textFormat
        // Width is set by hand in onChildrenUpdate, so only the height follows the text.
        label.autosizeToTextWidth = false
        label.autosizeToTextHeight = true
        addChild(label)        
        addChild(nib)
        tapHandler = { toggleImageCallback() }
    }

    override fun hide() {

    }

    override val visibilityMode: PopupManager.PopupPosition
        get() = PopupManager.PopupPosition.None

    override fun onChildrenUpdate() {
        val sz = label.getTextStyle()

        label.x = 15f
        label.y = 21f
        // Clamps the label width to 150–265: a 300-wide text gets 265, a 100-wide text gets 150,
        // and a 200-wide text keeps 200.
        when {
            sz.width > 265 -> label.width = 265f
            sz.width < 150 -> label.width = 150f
            else -> label.width = sz.width.toFloat()
        }

        // Adds 15 on each side to match label.x, and 21 above plus 15 below the label; a 200×40
        // label gives a 230×76 bubble.
        width = label.width + 30f
        height = label.height + 36f
        // Centre horizontally within the reported width
        UiState.registerObserver { x = (it.width - width) / 2 }
        // Uses x as it stands at this point.
        nib.x = imageX - x
        // Starts at y 9, where the nib (y 3, height 6) ends; a 230×76 view gives a 226×53 border.
        borderRect.setScaledBounds(left = 0f, top = 9f, width = width - 4 - 0f, height = height - 14 - 9f)
        highlightRect.setScaledBounds(left = 4f, top = 12f, width = width - 4 - 4f, height = height - 14 - 12f)
    }

    override fun onDrawGraphics(rect: ScaledRect, g: ShapeCanvas) {
        // Only borderRect is painted; the nib draws its own triangle.
        g.drawRoundedRect(rect = borderRect, fillColor = ThemePresets.PresetCoral0, cornerRadius = 2f)
    }

    override fun onReset() {
        toggleImageCallback()
        PopupManager.addPopup(this, 0.2f)
    }

    companion object {
        /**
         * Shared by every instance: centred, size 12, dark navy.
         */
        private val textFormat = TextStyle(
            alignment = Gravity.center,
            font = FontCache.getSized(12f),
            color = ThemePresets.PresetDarkNavy0
        )
    }

    /**
     * delegate is the owning bubble, told to lay out again when this label's height changes.
     */
    internal class HighlightedLabel(context: Context, var delegate: MembersMenuItem5): StemLabel(context) {
        private val highlightRanges = ArrayList<IntRange>()
        /**
         * Returns the text unchanged; it only stores the text and records the marker ranges.
         */
        override var transformBy: (String) -> String = { applyHighlightedText(it) }
        /**
         * Starts as true so that a first text that fits still takes the branch that forces a
         * single line.
         */
        private var overflowing: Boolean = true
        var totalLines = 1f
        private var needsRecalc = true

        // Records the ranges of text wrapped in U+0001 markers so they can be styled
        private fun applyHighlightedText(newValue: String): String {
            // The raw text, markers included, is what onChildrenUpdate measures.
            text = newValue
            highlightRanges.clear()
            val parts = newValue.split("\u0001")
            if(parts.isEmpty()) return newValue
            var searchFrom = 0
            for(part in parts) {
                val bold = "\u0001" + part + "\u0001"
                val idx = newValue.indexOf(bold, startIndex = searchFrom)
                if(idx == -1) continue
                // Moving past each match lets a repeated segment match its next occurrence.
                searchFrom = idx + bold.length
                highlightRanges.add(IntRange(idx, idx + bold.length))
            }
            return newValue
        }

        override fun onValueChanged(newValue: String) {
            super.onValueChanged(newValue)
            needsRecalc = true
            requestChildUpdate()
        }

        override fun getAttributes(): SpannableStringBuilder {
            val attrs = super.getAttributes()
            for(range in highlightRanges) {
                // range.last holds the end index just past the closing marker, so each span covers
                // both markers and the text between them.
                attrs.setSpan(
                    StyleSpan(FontCache.getBold(12f).style), range.first, range.last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                attrs.setSpan(
                    ForegroundColorSpan(ThemePresets.PresetDarkNavy0.argb), range.first, range.last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return attrs
        }

        override fun updateFrame() {
            super.updateFrame()
            // Keeps asking for layout while a recalculation is pending, which includes while the
            // width is still 0.
            if(needsRecalc) {
                requestChildUpdate()
            }
        }

        override fun onChildrenUpdate() {
            // Text width in density-independent units, rounded up.
            val labelWidth = ceil(ComponentView.divideByDensity(label.paint.measureText(text)))

            val hadOverflowing = overflowing
            overflowing = labelWidth > this.width

            // For text 400 wide in a label 265 wide, totalLines = ceil(1.51) = 2.
            if(overflowing && (overflowing != hadOverflowing || needsRecalc)) {
                label.isSingleLine = numberOfLines == 1
                label.maxLines = numberOfLines
                this.totalLines = ceil(labelWidth / this.width)
            }else if(overflowing != hadOverflowing) {
                label.isSingleLine = true
                label.maxLines = 1
                this.totalLines = 1f
            }

            if(this.width != 0f && needsRecalc) {
                // Scales the current height by the line count, then makes the bubble resize around
                // it.
                this.height = this.height * totalLines
                delegate.requestChildUpdate()
            }

            // Stays pending while the width is still 0, so updateFrame retries after a width is
            // set.
            needsRecalc = width == 0f

            super.onChildrenUpdate()
        }
    }

    internal class Nib(context: Context): ComponentView(context) {

        /**
         * Closed triangle with its apex at (8, 0) and its base along y 9; the first point is
         * repeated to close it.
         */
        private var points = arrayOf(
            Point2(8.0f, 0.0f),
            Point2(0.0f, 9.0f),
            Point2(16.0f, 9.0f),
            Point2(8.0f, 0.0f)
        )

        override fun onFirstAttach() {
            markTransparent()
            // The starting x is replaced by the bubble's onChildrenUpdate.
            x = 25.0f
            y = 3.0f
            width = 16.0f
            height = 6.0f
        }

        override fun onDrawGraphics(rect: ScaledRect, g: ShapeCanvas) {
            g.drawPolygon(points, fillColor = ThemePresets.PresetCoral0)
        }
    }
}
