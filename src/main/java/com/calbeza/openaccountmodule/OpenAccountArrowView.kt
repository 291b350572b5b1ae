/*
 * A small filled triangle, 11 wide and 5 high, drawn in a settable color. It starts hidden and
 * outside layout, so whoever owns it must place it and make it visible.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

class OpenAccountArrowView(context: Context) : ComponentView(context) {

    /**
     * Setting a new color marks the graphics invalid, so the triangle is redrawn in that color.
     */
    var color: Color2 = ThemePresets.PresetWhite7
        set(value) {
            field = value
            markGraphicsInvalidated()
        }

    override fun onFirstAttach() {
        markTransparent()
        includeInLayout = false

        height = 5f
        width = 11f

        visible = false
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The flat edge runs along y=0 from 0 to width. The tip sits at x=6, so with width 11 it
        // points down just right of center.
        graphics.drawPolygon(
            arrayOf(
                Point2(0.0f, 0.0f),
                Point2(6.0f, height),
                Point2(width, 0.0f)
            ),
            color
        )
    }
}
