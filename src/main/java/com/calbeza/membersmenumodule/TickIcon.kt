/*
 * Fixed 23 by 23 icon marked transparent. It draws an oval over its rect in one preset colour,
 * then two 1-unit strokes through the three tick points.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

class TickIcon(context: Context) : ComponentView(context) {
    override fun onFirstAttach() {
        width = 23f
        height = 23f
        markTransparent()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The oval is drawn first so the two strokes appear on top of it.
        graphics.drawOval(rect, ThemePresets.PresetMoss2)
        graphics.drawStrokeLine(ThemePresets.PresetOrchid0, 1f, tickPoints[0], tickPoints[1])
        graphics.drawStrokeLine(ThemePresets.PresetOrchid0, 1f, tickPoints[1], tickPoints[2])
    }

    // Corner points of the tick mark drawn inside the circle
    private val tickPoints = arrayOf(
            Point2(6.9f, 12.584f),
            Point2(10.443f, 15.333f),
            Point2(16.1f, 8.433f),
    )
}
