/*
 * Fixed 11 by 5 pointer that draws a filled downward triangle; it starts hidden and outside
 * layout, so another view must show and place it.
 */
package com.calbeza.quickdepositmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect

internal class TrianglePointer(context: Context) : ComponentView(context) {

    /**
     * Computed once on first read from the current size; at 11 by 5 it gives (0,0), (11,0),
     * (5.5,5) and back to (0,0).
     */
    val points: Array<Point2> by lazy {
        arrayOf(
            Point2(0f, 0f),
            Point2(width, 0f),
            Point2(width / 2, height),
            Point2(0f, 0f)
        )
    }

    override fun onFirstAttach() {
        markTransparent()
        width = 11f
        height = 5f
        visible = false
        includeInLayout = false
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawPolygon(points, ThemePresets.PresetWine1)
    }

}
