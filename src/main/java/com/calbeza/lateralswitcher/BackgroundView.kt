/*
 * Draws a fixed 19 by 31 rounded rectangle in a settable colour at 40% opacity and ignores
 * touches; changing to a different colour marks its graphics for redraw.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

internal class BackgroundView(context: Context) : ComponentView(context) {
    var bgColour: Color2 = ThemePresets.PresetWhite
        set(value) {
            // Assigning the same colour returns early, so no redraw is requested.
            if (field == value) return
            field = value
            markGraphicsInvalidated()
        }

    override fun onFirstAttach() {
        width = 19f
        height = 31f
        alpha = 0.4f
        markTransparent()
        userInteractionEnabled = false
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(
            rect = rect,
            fillColor = bgColour,
            cornerRadius = 90f
        )
    }
}
