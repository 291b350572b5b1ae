/*
 * Draws a 30 by 30 circle in a settable colour on a transparent background, and invalidates its
 * graphics only when the colour changes.
 */
package com.calbeza.racingswitcher

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import app.theme.ThemePresets

class ColourSwatch(context: Context) : ComponentView(context) {

    var bgColour: Color2 = ThemePresets.PresetWhite
        set(value) {
            if (value == field) return
            field = value
            markGraphicsInvalidated()
        }

    /**
     * Unlike the icon views, this view leaves user interaction enabled.
     */
    override fun onFirstAttach() {
        markTransparent()
        width = 30f
        height = 30f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawOval(rect, bgColour)
    }
}
