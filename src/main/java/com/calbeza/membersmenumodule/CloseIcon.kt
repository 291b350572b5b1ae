/*
 * Draws a small X icon as a transparent 45 by 45 view, stroking two crossing rose lines of width 1
 * through its centre, each spanning 10 units on both axes.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

internal class CloseIcon(context: Context) : ComponentView(context) {

    private val innerRect = Point2(0.0f, 0.0f)
    private val outerRect = Point2(0.0f, 0.0f)

    override fun onFirstAttach() {
        width = 45.0f
        height = 45.0f
        markTransparent()
    }

    /**
     * Both Point2 fields are reused and mutated on every draw; after the first diagonal only the y
     * values are swapped, so the second line runs the other way. For a 45-wide rect the centre is
     * 22.5, giving ends at 17.5 and 27.5.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        innerRect.x = rect.width() / 2.0f - 5.0f
        innerRect.y = rect.height() / 2.0f - 5.0f
        outerRect.x = rect.width() / 2.0f + 5.0f
        outerRect.y = rect.height() / 2.0f + 5.0f

        graphics.drawStrokeLine(ThemePresets.PresetRose0, 1.0f, innerRect, outerRect)

        innerRect.y = rect.width() / 2.0f + 5.0f
        outerRect.y = rect.height() / 2.0f - 5.0f

        graphics.drawStrokeLine(ThemePresets.PresetRose0, 1.0f, innerRect, outerRect)
    }
}
