/*
 * Draws a small right-pointing chevron in a transparent 35 by 45 view, as two one-unit rose
 * strokes that meet at a tip just right of the centre.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class ChevronView(context: Context) : ComponentView(context) {

    /**
     * Both points are reused on every draw, and onDrawGraphics overwrites them each time, so no
     * value carries over from one draw to the next.
     */
    private val startPoint = Point2(0f,0f)
    private val endPoint = Point2(0f,0f)
    override fun onFirstAttach() {
        width = 35f
        height = 45f
        markTransparent()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        startPoint.x = rect.width()/2-1f
        startPoint.y = rect.height()/2-5f
        endPoint.x = rect.width()/2+5f
        endPoint.y= rect.height()/2
        graphics.drawStrokeLine(ThemePresets.PresetRose0,1f,startPoint,endPoint)
        // Only y moves, so the second stroke runs from the same tip down to the lower end; a 35 by
        // 45 rect gives ends (16.5, 17.5) and (16.5, 27.5) with the tip at (22.5, 22.5).
        startPoint.y= rect.height()/2+5f
        graphics.drawStrokeLine(ThemePresets.PresetRose0,1f,endPoint,startPoint)
    }
}
