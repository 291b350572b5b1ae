/*
 * Draws a 30 by 30 filled oval on a transparent view in bgColor, which starts at a theme preset
 * and queues a redraw whenever it changes.
 */
package com.calbeza.lateralswitcher

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

class ColourSwatchView(context: Context) : ComponentView(context) {

    var bgColor = ThemePresets.PresetSapphire0
        set(value) {
            // Assigning the current colour again returns early, so no redraw is queued.
            if (value == field) return
            field = value
            markGraphicsInvalidated()
        }

    override fun onFirstAttach() {
        markTransparent()
        width = 30f
        height = 30f
    }
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawOval(rect, bgColor)
    }
}
