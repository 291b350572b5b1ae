/*
 * Draws a small check mark as two 1-unit charcoal strokes on a transparent 12 by 16 view. The view
 * starts hidden, so callers must set it visible to show the mark.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class CheckmarkView(context: Context) : ComponentView(context) {

    /**
     * The stroke runs from (0,8) to the corner at (4,12) and on to (12,4), staying inside the 12
     * by 16 bounds.
     */
    private val startPoint = Point2(0f, 8f)
    private val midPoint = Point2(4f, 12f)
    private val endPoint = Point2(12f, 4f)

    override fun onFirstAttach() {
        markTransparent()
        height = 16f
        width = 12f
        visible = false
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawStrokeLine(
            ThemePresets.PresetCharcoal3,
            1f,
            startPoint,
            midPoint,
        )
        graphics.drawStrokeLine(
            ThemePresets.PresetCharcoal3,
            1f,
            midPoint,
            endPoint,
        )
    }
}
