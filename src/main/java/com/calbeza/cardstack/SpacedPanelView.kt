/*
 * Draws a panel 42 units tall at y 93, filled with ThemePresets.PresetEmerald2. Its width tracks
 * the viewport through a UiState observer that is registered on first attach.
 */
package com.calbeza.cardstack

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics

internal class SpacedPanelView(context: Context) : ComponentView(context) {
    override fun onFirstAttach() {
        UiState.registerObserver { applyInsetWidth(this, it) }
        height = 42f
        y = 93f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetEmerald2)
    }

    private companion object {
        fun applyInsetWidth(view: SpacedPanelView, metrics: ViewportMetrics) {
            // This keeps a 20-unit margin: for example, a 360-wide viewport gives a 340-wide
            // panel.
            view.width = metrics.width - 20f
        }
    }
}
