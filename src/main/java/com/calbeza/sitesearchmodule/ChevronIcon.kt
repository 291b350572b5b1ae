/*
 * Draws a right-pointing chevron as two white strokes, 1 unit wide, inside a transparent 5 by 10
 * component that is sized on first attach.
 */
package com.calbeza.sitesearchmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import app.theme.ThemePresets

internal class ChevronIcon(context: Context) : ComponentView(context) {
    // Two strokes that meet at the right-hand middle of the icon.
    private val points: List<Point2> = listOf(
        Point2(0f, 0f),
        Point2(5f, 5.4f),
        Point2(5f, 4.6f),
        Point2(0f, 10f)
    )

    override fun onFirstAttach() {
        markTransparent()
        width = 5f
        height = 10f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The first stroke runs from the top-left corner to (5, 5.4) and the second starts at (5,
        // 4.6), so the two ends straddle the mid-height of 5 at the right edge.
        graphics.drawStrokeLine(ThemePresets.PresetWhite, 1f, points[0], points[1])
        graphics.drawStrokeLine(ThemePresets.PresetWhite, 1f, points[2], points[3])
    }
}
