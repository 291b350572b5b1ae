/*
 * Paints a 30-unit-tall bar in a theme fill. Its width follows the viewport: on first attach it
 * fixes the height and registers for metrics updates.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import app.theme.ThemePresets

internal class HeaderBar(context: Context) : ComponentView(context) {

    companion object {
        private fun applyWidth(instance: HeaderBar, metrics: ViewportMetrics) {
            instance.width = metrics.width
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, canvas: ShapeCanvas) {
        canvas.fillRect(rect, ThemePresets.PresetWhite5)
    }

    override fun onFirstAttach() {
        height = 30f
        // The bar is its own observer key, and each update copies the viewport width onto it
        // through applyWidth.
        UiState.registerObserver(
            this, updater = { applyWidth(this, it) }
        )
    }
}
