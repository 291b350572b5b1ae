/*
 * Draws an X from two crossing white strokes, 1 unit wide, on a transparent 45 by 50 component.
 */
package com.calbeza.sitesearchmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import app.theme.ThemePresets

internal class CrossIcon(context: Context) : ComponentView(context) {
    /**
     * Both strokes span the square from x 16 to 28 and y 19 to 31, so they cross at (22, 25), near
     * the middle of the 45 by 50 box.
     */
    private val lineOneStart = Point2(16f, 19f)
    private val lineOneEnd = Point2(28f, 31f)
    private val lineTwoStart = Point2(16f, 31f)
    private val lineTwoEnd = Point2(28f, 19f)

    override fun onFirstAttach() {
        width = 45f
        height = 50f
        markTransparent()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawStrokeLine(ThemePresets.PresetWhite, 1f, lineOneStart, lineOneEnd)
        graphics.drawStrokeLine(ThemePresets.PresetWhite, 1f, lineTwoStart, lineTwoEnd)
    }
}
