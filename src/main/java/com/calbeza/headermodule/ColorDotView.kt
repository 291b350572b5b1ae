/*
 * Draws a 7 by 7 dot as an oval filled with a settable colour on a transparent background. The
 * view redraws only when the colour actually changes.
 */
package com.calbeza.headermodule

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

class ColorDotView(context: Context) : ComponentView(context) {

    var color: Color2 = ThemePresets.PresetBrown1
        set(value) {
            // An equal colour returns early, so assigning the current colour again does not
            // trigger a redraw.
            if (value == field) return
            field = value
            markGraphicsInvalidated()
        }

    override fun onFirstAttach() {
        markTransparent()
        setWidth(7f)
        setHeight(7f)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawOval(rect, color)
    }
}
