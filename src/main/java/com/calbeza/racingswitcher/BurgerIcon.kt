/*
 * Draws three filled dots stacked vertically in a fixed 3 by 13 frame. The colour can be changed,
 * and the view is transparent and ignores touches.
 */
package com.calbeza.racingswitcher

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ScaledRect
import app.theme.ThemePresets

internal class BurgerIcon(context: Context) : ComponentView(context) {

    companion object {
        /**
         * Three 3-unit dots at y 0, 5 and 10 leave 2-unit gaps, and the last one ends at 13, the
         * view's full height.
         */
        val dotRects = arrayOf(
            ScaledRect(0f, 0f, 3f, 3f),
            ScaledRect(0f, 5f, 3f, 3f),
            ScaledRect(0f, 10f, 3f, 3f)
        )
    }

    var colour: Color2 = ThemePresets.PresetWhite
        set(value) {
            // Skipping equal values avoids a needless redraw.
            if (field == value) return
            field = value
            markGraphicsInvalidated()
        }

    override fun onFirstAttach() {
        markTransparent()
        setUserInteractionEnabled(false)
        width = 3f
        height = 13f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        dotRects.forEach { graphics.drawOval(it, colour) }
    }
}
