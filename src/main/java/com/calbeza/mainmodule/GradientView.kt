/*
 * Draws a 95-unit-tall brown band sized to the viewport width, with a thin white vertical line at
 * its horizontal centre.
 */
package com.calbeza.mainmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics

open class GradientView(context: Context) : ComponentView(context)
{
    companion object
    {
        // Shared by every instance and mutated at draw time, so the x values reflect whichever
        // view drew last.
        private val gradientPoints = listOf(Point2(0f, 10f), Point2(0f, 85f))
    }


    override fun onFirstAttach()
    {
        height = 95f
        UiState.registerObserver { syncWidth(it) }
    }

    private fun syncWidth(metrics: ViewportMetrics)
    {
        width = metrics.width
    }

    override fun onDrawGraphics(bounds: ScaledRect, canvas: ShapeCanvas)
    {
        val points = gradientPoints

        // For bounds 300 wide both x values become 150, giving a vertical line from y 10 to y 85.
        points[0].x = bounds.width() / 2f
        points[1].x = bounds.width() / 2f

        canvas.fillRect(bounds, ThemePresets.PresetBrown1)
        canvas.drawStrokeLine(ThemePresets.PresetWhite5, 1f, points[0], points[1])
    }

}
