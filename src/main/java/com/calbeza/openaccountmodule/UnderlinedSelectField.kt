/*
 * Shows a selected value as autosized text with a chevron beside it and draws a colored underline
 * beneath them. onFirstAttach places the text and chevron in one row with a gap layout.
 * onChildrenUpdate gives the text all the width the chevron leaves, and onDrawGraphics positions
 * the underline from the row's current bounds.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.lateralswitcher.createGapLayout

class UnderlinedSelectField(context: Context): LayoutView(context){

    var text: String? = null
        set(value) {
            // The text view is updated only when the value changes, including a change to or from
            // null.
            if(field != value) {
                field = value
                selectText.text = field
            }
        }
    private var underlineStart = Point2(0f, 0f)
    private var underlineEnd = Point2(0f, 0f)
    var underlineColor = ThemePresets.PresetWhite7
        set(value) {
            // Invalidating the graphics makes the next draw use the new color.
            field = value
            markGraphicsInvalidated()
        }
    private val chevron = ChevronView(context)
    private val selectContainer = LayoutView(context)
    val selectText = AutosizeTextView(context)

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.fullWidthPercent
        layout = verticalStack(topMargin = 1f, bottomMargin = 18f)
        markTransparent()

        selectContainer.layout = createGapLayout()
        selectContainer.percentWidth = ScreenMetrics.fullWidthPercent
        addChild(selectContainer)
        selectText.height = 22f
        selectText.textFormat = OpenAccountView2.fieldLabelStyle
        selectContainer.addChild(selectText)
        selectContainer.addChild(chevron)
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // For example, a field 300 wide with the 25-wide chevron leaves 275 for the text.
        selectText.width = width - chevron.width
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The underline runs from x 0 to the full width, 9 below the bottom of the row, so it
        // follows the row's height at draw time.
        underlineStart.y = selectContainer.y + selectContainer.height + 9f
        underlineEnd.x = width
        underlineEnd.y = selectContainer.y + selectContainer.height + 9f
        graphics.drawStrokeLine(underlineColor, 2f, underlineStart, underlineEnd)
    }

    class ChevronView(context: Context): ComponentView(context){

        var color = ThemePresets.PresetWhite
        val chevronWidth = 10f
        private val startPoint = Point2(0f, 1f)
        /**
         * The three points form a V that is 10 wide and 4 deep, drawn at the left of a view 25
         * wide and 6 high.
         */
        private val midPoint = Point2(chevronWidth / 2, 5f)
        private val endPoint = Point2(chevronWidth, 1f)

        override fun onFirstAttach() {
            markTransparent()
            height = 6f
            width = 25f
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawStrokeLine(color, 2f, startPoint, midPoint)
            graphics.drawStrokeLine(color, 2f, midPoint, endPoint)
        }
    }
}
