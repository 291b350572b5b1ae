/*
 * Draws a stroked circle in a 16 by 16 box with a 2-unit diagonal line running from near its edge
 * to the view's bottom-right corner.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

class CircleIconView(context: Context) : ComponentView(context) {

    private val bounds = ScaledRect(0f, 0f, 16f, 16f)

    private val smallPoint = Point2(13f, 14f)
    /**
     * The line ends at (19, 20), which is exactly the view's width and height set in init.
     */
    private val largePoint = Point2(19f, 20f)

    init {
        height = 20f
        width = 19f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawBorderedCircle(
            bounds, ThemePresets.PresetBrown1, ThemePresets.PresetRed1, 2f
        )
        graphics.drawStrokeLine(ThemePresets.PresetRed1, 2f, smallPoint, largePoint)
    }
}
