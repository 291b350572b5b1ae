/*
 * Draws a faint white stroke at 10 percent opacity in a 5 by 19 box that stays out of layout and
 * is not clipped.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

/**
 * A small, faint line overlay that is excluded from layout.
 */
internal class IndicatorView(context: Context) : ComponentView(context) {

    override fun onFirstAttach() {
        markTransparent()
        alpha = 0.1f
        clipsToBounds = false
        includeInLayout = false
        width = 5f
        height = 19f
    }

    private val lineStart = Point2(0f, 0f)
    private val lineEnd = Point2(0f, 0f)

    override fun onChildrenUpdate() {
        // Both points start at the origin, so this runs the stroke diagonally, for example from
        // (0, 19) to (5, 0).
        lineStart.y = height
        lineEnd.x = width
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawStrokeLine(ThemePresets.PresetWhite, 1.5f, lineStart, lineEnd)
    }
}
