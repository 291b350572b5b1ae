/*
 * Draws a 9 by 9 X in a settable colour, rust by default, on a transparent background, and
 * attaches a charcoal child square of the same size.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets as ThemeProvider
import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

internal class ClearIconView(context: Context) : ComponentView(context) {

    private val backgroundView = ComponentView(context)
    internal var color = ThemeProvider.PresetRust1

    private val topLeft = Point2(0f, 0f)
    private val bottomRight = Point2(9f, 9f)
    private val bottomLeft = Point2(0f, 9f)
    private val topRight = Point2(9f, 0f)

    override fun onFirstAttach() {
        setWidth(9f)
        setHeight(9f)
        markTransparent()
        // The size is copied only after setWidth and setHeight above, so the child gets 9 by 9.
        // Its x equals that width, which puts it one icon-width to the right.
        backgroundView.width = width
        backgroundView.height = height
        backgroundView.x = width
        backgroundView.backgroundColor = ThemeProvider.PresetCharcoal2
        addChild(backgroundView)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawStrokeLine(color, 1.5f, topLeft, bottomRight)
        graphics.drawStrokeLine(color, 1.5f, bottomLeft, topRight)
    }
}
