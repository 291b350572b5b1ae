package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import app.theme.ThemePresets

class SkeletonBarView(context: Context) : ComponentView(context) {
    companion object {
        // Line end points shared by all instances; x values are set from the frame width on each draw
        private val sizes = listOf(
            Point2(0f, 10f),
            Point2(0f, 85f),
            Point2(0f, 95f),
            Point2(0f, 95f)
        )
    }

    override fun onFirstAttach() {
        height = 95f

        UiState.registerObserver(this) { metrics ->
            applyWidth(metrics)
        }
    }

    private fun applyWidth(metrics: ViewportMetrics) {
        width = metrics.width
    }

    override fun onDrawGraphics(frame: ScaledRect, graphics: ShapeCanvas) {
        sizes[0].x = frame.width() / 2f
        sizes[1].x = frame.width() / 2f
        sizes[3].x = frame.width()

        // Background fill
        graphics.fillRect(frame, ThemePresets.PresetBrown1)

        // Vertical line down the centre
        graphics.drawStrokeLine(ThemePresets.PresetWhite5, 1f, sizes[0], sizes[1])

        // Bottom line across the full width
        graphics.drawStrokeLine(ThemePresets.PresetWhite5, 2f, sizes[2], sizes[3])
    }
}
