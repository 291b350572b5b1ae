/*
 * Fills a fixed 19 by 31 frame with a rounded rectangle in a settable colour, and redraws only
 * when that colour really changes. The view is transparent and ignores touches.
 */
package com.calbeza.racingswitcher

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import app.theme.ThemePresets

internal class ChevronView(context: Context) : ComponentView(context) {

    var bgColour: Color2 = ThemePresets.PresetWhite
        set(value) {
            if (field == value) return
            field = value
            markGraphicsInvalidated()
        }

    override fun onFirstAttach() {
        width = 19f
        height = 31f

        markTransparent()
        setUserInteractionEnabled(false)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The 90 radius is larger than either side of the frame.
        graphics.drawRoundedRect(rect, bgColour, 90f)
    }
}
