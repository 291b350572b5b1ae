package com.calbeza.lateralswitcher

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

/**
 * Simple indicator that draws a vertical stack of three dots composed from
 * a common rectangle array. The colour property controls how the dots are
 * painted but they share the same geometry.
 */
internal class DotIndicator(context: Context) : ComponentView(context) {

    var colour: Color2 = ThemePresets.PresetWhite
        set(value) {
            // An equal colour skips the redraw.
            if (field == value) return
            field = value
            markGraphicsInvalidated()
        }

    override fun onFirstAttach() {
        markTransparent()
        setUserInteractionEnabled(false)
        setWidth(3f)
        setHeight(13f)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        val rects = DOT_RECTS
        graphics.drawOval(rects[0], colour)
        graphics.drawOval(rects[1], colour)
        graphics.drawOval(rects[2], colour)
    }

    companion object {
        /**
         * The dots are 3 wide and 3 high, placed every 5 units at y 0, 5 and 10, so the last one
         * ends at 13, matching setHeight(13f).
         */
        private val DOT_RECTS = arrayOf(
            ScaledRect(0f, 0f, 3f, 3f),
            ScaledRect(0f, 5f, 3f, 3f),
            ScaledRect(0f, 10f, 3f, 3f)
        )

        /**
         * Returns the shared array itself rather than a copy.
         */
        fun getRects(): Array<ScaledRect> = DOT_RECTS
    }
}
