/*
 * Draws a translucent gradient over the whole viewport as a backdrop that takes no part in layout.
 * On first attach it registers with UiState, and each metrics update sets its width and height
 * through applySize. Each draw derives the gradient end point from the current size.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics

class GradientBackgroundView(context: Context) : ComponentView(context) {
    override fun onFirstAttach() {
        // Kept out of layout because applySize sets its size straight from the viewport metrics.
        includeInLayout = false

        markTransparent()

        UiState.registerObserver(this) {
            applySize(this, it)
        }
    }

    private val startPoint = Point2(0f,0f)
    private val endPoint = Point2(0f,0f)

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // For example, a 400 by 800 view gives a ratio of 0.5 and an end point of (200, 200).
        val ratio = width / height

        endPoint.x = width / 2f
        endPoint.y = height / 2f * ratio

        // The colour fades from half-alpha PresetAsh4 at the origin to fully transparent at the
        // end point.
        graphics.fillAngledGradientRoundedRect(
            rect, ThemePresets.PresetAsh4.withAlpha(0.5f), ThemePresets.PresetAsh4.withAlpha(0f),
            floatArrayOf(0f, 1f),  0f, startPoint, endPoint)
    }

    companion object {
        private fun applySize(o: GradientBackgroundView, metrics: ViewportMetrics) {
            o.height = metrics.height.toFloat()
            o.width  = metrics.width.toFloat()
        }
    }
}
