/*
 * Draws a 55-unit-high transparent row with a bold, left-aligned label, centred vertically, over a
 * 2-unit sienna line along its bottom edge. The text field is copied into the label on each child
 * update, so a new value shows only after the next update pass.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class ClassificationItem(context: Context) : ComponentView(context) {
    var classificationId: Int? = null
    var text = ""

    private val label = AutosizeTextView(context)

    private val offset = Point2(0f, 0f)
    private val size = Point2(0f, 0f)


    override fun onFirstAttach() {
        markTransparent()
        height = 55f

        label.autosizeToTextHeight = true
        label.autosizeToTextWidth = true

        addChild(label)
    }

    override fun onChildrenUpdate() {
        label.run {
            paddingLeft = 10f
            textFormat = MembersMenuFooterView.boldLeftStyle
            text = this@ClassificationItem.text
            getTextStyle()
            ComponentView.alignment.centerVertically(this@ClassificationItem, this)
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Both points take the rect's height, so the line runs along the bottom edge; for example,
        // a 300×55 rect draws from (0,55) to (300,55).
        offset.y = rect.height()
        size.x = rect.width()
        size.y = rect.height()

        graphics.drawStrokeLine(ThemePresets.PresetSienna1, 2f, offset, size)
    }
}
