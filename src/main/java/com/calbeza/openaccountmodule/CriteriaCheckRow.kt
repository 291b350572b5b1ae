/*
 * Lays out a horizontal row of an optional dot, a text label and a tick, and switches the row
 * between a valid and an invalid look. The dot and label flow through the horizontalFill layout,
 * while the tick is kept out of it and placed by hand in onChildrenUpdate, right after the label.
 * showValid and showInvalid swap the label format, recolour the dot and slide the tick in or out.
 * setSubCriteria can show or hide the dot at any time.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.horizontalFill
import app.theme.ThemePresets

/**
 * Row showing a criteria label, an optional leading dot for sub-criteria,
 * and a tick indicator placed right after the label.
 */

class CriteriaCheckRow(context: Context) : LayoutView(context) {

    class Dot(context: Context) : ComponentView(context) {
        var colour: Color2 = ThemePresets.PresetViolet1
            set(value) {
                field = value
                markGraphicsInvalidated()
            }

        private val dotRect = ScaledRect()
        override fun onFirstAttach() {
            height = 18f
            width = 20f

            markTransparent()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            // Bounds are left, top, width and height, so with width 20 and height 18 the 3x3 oval
            // spans x 10 to 13 and y 7.5 to 10.5.
            dotRect.setScaledBounds(width / 2f, height / 2f - 1.5f, 3f, 3f)
            graphics.drawOval(dotRect, colour)
        }

    }

    val label = LinkTextView(context)
    val tick = UnderlineIndicator(context)
    private var subCriteria = false

    val dot = Dot(context)

    var textFormat = OpenAccountView2.footnoteStyle
    var validTextFormat = OpenAccountView2.smallWarningStyle
    var invalidTextFormat = OpenAccountView2.linkStyle

    override fun onFirstAttach() {
        layout = horizontalFill(4f)
        percentWidth = ScreenMetrics.fullPercentWidth()
        height = 18f

        addChild(dot.apply {
            // Uses the flag as it stood before attach, and later changes go through
            // setSubCriteria.
            includeInLayout = subCriteria
            visible = subCriteria
        })

        label.apply {
            autosizeToTextHeight = true
            textFormat = this@CriteriaCheckRow.textFormat
        }
        addChild(label)

        addChild(tick.apply {
            // Left out of layout so that only onChildrenUpdate decides where the tick sits.
            includeInLayout = false
        })
    }

    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        // The label takes the space left after the dot and the tick. For example, width 300,
        // label.x 24 and tick width 16 give a label width of 260 and a tick.x of 284.
        label.width = width - label.x - tick.width
        tick.x = label.x + label.width
        // Centres the tick on half the label's line spacing, offset from label.y, and uses 0 when
        // the label has no format.
        tick.y = ((label.textFormat?.lineSpacing ?: 0f) / 2) - tick.height / 2 + label.y
    }

    fun showValid(){
        label.textFormat = validTextFormat
        dot.apply {
            this.colour = ThemePresets.PresetMoss2
        }
        tick.slideIn()
    }

    fun showInvalid(){
        label.textFormat = textFormat
        dot.apply {
            this.colour = ThemePresets.PresetViolet1
        }
        tick.slideOut()
    }

    fun setSubCriteria(value: Boolean) {
        subCriteria = value
        dot.includeInLayout = value
        dot.visible = value
        requestLayoutIfNeeded()
    }

    fun isSubCriteria(): Boolean {
        return subCriteria
    }

}
