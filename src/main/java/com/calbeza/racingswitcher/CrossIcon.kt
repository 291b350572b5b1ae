/*
 * Draws a 12 x 12 cross as two diagonal strokes 1.5 wide in the colour property. Setting a
 * different colour invalidates the graphics so the next draw uses it. The stroke end points are
 * fixed at 0 and 12, so they line up with the size set in onFirstAttach only while both stay 12.
 */
package com.calbeza.racingswitcher

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

class CrossIcon(context: Context) : ComponentView(context) {
    var colour: Color2 = Color2(0x00FFFFFF, 1f)
        set(value) {
            // Returning early on an equal value avoids a needless invalidation and redraw.
            if (value == field) return
            field = value
            markGraphicsInvalidated()
        }

    override fun onFirstAttach() {
        markTransparent()
        width = 12f
        height = 12f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawStrokeLine(colour, 1.5f, crossPoints[0], crossPoints[1])
        graphics.drawStrokeLine(colour, 1.5f, crossPoints[2], crossPoints[3])
    }

    companion object {
        // End points of the two diagonal strokes of the cross
        private val crossPoints = arrayOf(Point2(0f, 0f), Point2(12f, 12f), Point2(0f, 12f), Point2(12f, 0f))
    }
}
