package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.lateralswitcher.ColourPalette

class ColourSwatchView(context: Context) : ComponentView(context) {

    var bgColor = ColourPalette.presetSapphire0
        set(value) {
            // Equal values return early to avoid a needless redraw.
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
        // Within the 30x30 bounds the oval is a circle.
        graphics.drawOval(rect, bgColor)
    }
}
