/*
 * Paints a card background: a rounded rectangle filled with a two-color gradient, then two
 * one-pixel lines at the fixed heights 54 and 278 that span the view's current width. Each line
 * runs from a start point at x = 0 to an end point whose x is set during the draw.
 */
package com.calbeza.mainmodule.tabs.mybets

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class MyBetsTrackView(context: Context) : ComponentView(context) {

    /**
     * These points live in the companion, so all instances share them, and each draw overwrites
     * the end x with its own width before using it.
     */
    companion object {
        private val leftSegment = Point2(0f, 54f)
        private val rightSegment = Point2(0f, 278f)
        private val leftWidth = Point2(0f, 54f)
        private val rightWidth = Point2(0f, 278f)
        private val gradientStops = floatArrayOf(0f, 1f)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Stretch both horizontal lines (at y = 54 and y = 278) to the current width
        leftWidth.x = rect.width()
        rightWidth.x = rect.width()

        graphics.fillGradientRoundedRect(
            rect, ThemePresets.PresetAsh2, ThemePresets.PresetSlateBlue2, gradientStops, cornerRadius = 5f,
        )
        graphics.drawStrokeLine(ThemePresets.PresetWhite5, 1f, leftSegment, leftWidth)
        graphics.drawStrokeLine(ThemePresets.PresetWhite5, 1f, rightSegment, rightWidth)
    }
}
