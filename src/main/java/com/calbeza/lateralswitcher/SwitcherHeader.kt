/*
 * Draws a date label centred in a transparent bar, with a faint rounded outline behind it. Setting
 * title marks the text as changed; the next child-layout pass copies it to the label and posts one
 * more update. onChildrenUpdate then centres the label and sizes the outline from the measured
 * text width. yOffset must be set before the first attach, which uses it for both height and label
 * position.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

internal class SwitcherHeader(context: Context) : ComponentView(context) {

    private val label: AutosizeTextView = AutosizeTextView(context)
    private val bounds = ScaledRect()

    var title: String? = null
        set(value) {
            if (value == field) return
            field = value
            textChanged = true
            requestChildUpdate()
        }

    var yOffset: Float = 0f

    private var textChanged = true

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.percentWidth
        // Height is 40, or 65 with the offset of 25 given to later headers.
        height = 40 + yOffset
        markTransparent()

        label.height = 25f
        label.autosizeToTextWidth = true
        label.textFormat = headerTextFormat
        label.y = yOffset

        addChild(label)
    }

    override fun onLayoutChildren() {
        title?.let {
            if (textChanged) {
                label.text = it
                textChanged = false
                // Posts a second pass so onChildrenUpdate runs after the new text is set; because
                // textChanged is now false, this does not repeat.
                GlobalState.validator.postCallback { requestChildUpdate() }
            }
        }
    }

    override fun onChildrenUpdate() {
        ComponentView.alignment.centerVertically(this, label)
        markGraphicsInvalidated()
        // Outline box around the label, padded on both sides
        bounds.set(label.x - padding, yOffset, label.getTextStyle().width.toFloat() + 40f, 25f)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(bounds, ThemePresets.PresetSage1.withAlpha(0.2f), 2f)
    }

    companion object {

        /**
         * The outline starts 20 to the left of the label and is the text width plus 40 wide,
         * leaving 20 on each side.
         */
        private const val padding = 20f

        /* Reusable text format singleton */
        val headerTextFormat = FontCache.DefaultBold(12f).let { font ->
            TextStyle(font, ThemePresets.PresetWhite25, Gravity.center)
        }
    }
}
