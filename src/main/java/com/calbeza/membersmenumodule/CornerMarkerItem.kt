/*
 * Draws a transparent 12×12 marker made of two crossing 1-unit coral diagonals, forming an X.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

class CornerMarkerItem(context: Context): ComponentView(context) {

    /**
     * These points are fixed to the 12-unit size set in onFirstAttach, so changing that size means
     * changing them too.
     */
    private val topLeft = Point2(0f, 0f)
    private val bottomRight = Point2(12f, 12f)
    private val bottomLeft = Point2(0f, 12f)
    private val topRight = Point2(12f, 0f)

    override fun onFirstAttach() {
        width = 12f
        height = 12f

        markTransparent()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawStrokeLine(ThemePresets.PresetCoral0, 1f, topLeft, bottomRight)
        graphics.drawStrokeLine(ThemePresets.PresetCoral0, 1f, bottomLeft, topRight)
    }
}
