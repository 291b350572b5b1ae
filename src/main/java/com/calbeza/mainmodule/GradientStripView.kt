/*
 * Draws a strip of fixed height 95 whose width follows the screen width from UI metrics, filled
 * with one theme colour and crossed by two stroke lines. The line end points live in a shared list
 * that is repositioned from the drawn rect's width on every draw.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import app.theme.ThemePresets

internal open class GradientStripView(context: Context) : ComponentView(context) {
    override fun onFirstAttach() {
        height = 95f
        // Each metrics update resets the width, so the strip keeps spanning the screen after the
        // first attach.
        UiState.registerObserver { metrics -> width = metrics.width }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // With a width of 200, points 0 and 1 get x=100, giving a vertical 1-unit line from y 10
        // to 85, and points 2 and 3 give a 2-unit line along y 95 from x 0 to 200.
        val topBorderPoint = stops[0]
        topBorderPoint.x = rect.width() / 2
        val topBorderMidPoint = stops[1]
        topBorderMidPoint.x = rect.width() / 2
        val bottomBorderPoint = stops[3]
        bottomBorderPoint.x = rect.width()

        graphics.fillRect(rect,ThemePresets.PresetFrost0)

        graphics.drawStrokeLine(ThemePresets.PresetFog0, 1f, stops[0], stops[1])
        graphics.drawStrokeLine(ThemePresets.PresetFog0, 2f, stops[2], stops[3])
    }

    companion object {
        /**
         * Shared by every instance and mutated during drawing; only the x values change, and the y
         * values stay fixed.
         */
        private val stops = listOf(Point2(0f, 10f), Point2(0f, 85f), Point2(0f, 95f), Point2(0f, 95f))
    }


}
