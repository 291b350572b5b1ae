/*
 * Draws a 12 by 12 red cross on a transparent background as two strokes of width 1 between fixed
 * corner points.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

class CloseIconView(context: Context) : ComponentView(context) {

    companion object {
        /** Endpoints of the two diagonal strokes forming the cross. */
        private val crossPoints = arrayOf(Point2(0f, 0f), Point2(12f, 12f), Point2(0f, 12f), Point2(12f, 0f))
    }

    override fun onFirstAttach() {
        markTransparent()
        width = 12f
        height = 12f
    }

    /**
     * The first stroke runs from top-left (0,0) to bottom-right (12,12), the second from
     * bottom-left (0,12) to top-right (12,0). The points are fixed, so resizing the view does not
     * scale the cross.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawStrokeLine(ThemePresets.PresetRed1, 1f, crossPoints[0], crossPoints[1])
        graphics.drawStrokeLine(ThemePresets.PresetRed1, 1f, crossPoints[2], crossPoints[3])
    }
}
