/*
 * Fills a rounded rectangle with a two-stop gradient between two theme presets, then draws a
 * one-unit white line across the full width at y 54.
 */
package com.calbeza.mainmodule.tabs.mybets

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class MyBetsGradientBackground(context: Context) : ComponentView(context) {

    companion object {
        private val gradientStops = floatArrayOf(0.0f, 1.0f)
        private val origin = Point2(0.0f, 54.0f)
        /**
         * Shared by every instance through the companion object; each draw overwrites its x with
         * the current width, so a 320-wide rect gets a line from (0, 54) to (320, 54).
         */
        private val barSize = Point2(0.0f, 54.0f)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        barSize.x = rect.width()

        val darkColor = ThemePresets.PresetAsh2
        val startColor = ThemePresets.PresetSlateBlue2

        val r  = 5.0f
        // Radius 5 rounds the corners, and the stops 0 and 1 put the two colours at the two ends
        // of the gradient.
        graphics.fillGradientRoundedRect(rect, darkColor, startColor, gradientStops, r)

        val w  = 1.0f
        val p1 = origin
        val p2 = barSize

        graphics.drawStrokeLine(ThemePresets.PresetWhite5, w, p1, p2)
    }
}
