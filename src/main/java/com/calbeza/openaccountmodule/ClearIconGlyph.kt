/*
 * Draws a transparent 25 by 25 icon as a drab oval with a thin navy X across it.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets as ThemeProvider
import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

internal class ClearIconGlyph(context: Context) : ComponentView(context) {

    /**
     * The cross runs from 7 to 18 on both axes, an inset of 7 units from each edge of the 25-unit
     * box, so its centre at 12.5 matches the oval's centre.
     */
    private val topLeft = Point2(7f, 7f)
    private val bottomRight = Point2(18f, 18f)
    private val topRight = Point2(18f, 7f)
    private val bottomLeft = Point2(7f, 18f)

    override fun onFirstAttach() {
        setWidth(25f)
        setHeight(25f)
        markTransparent()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawOval(rect, ThemeProvider.PresetDrab0)
        graphics.drawStrokeLine(ThemeProvider.PresetDeepNavy1, 1f, topLeft, bottomRight)
        graphics.drawStrokeLine(ThemeProvider.PresetDeepNavy1, 1f, topRight, bottomLeft)
    }
}
