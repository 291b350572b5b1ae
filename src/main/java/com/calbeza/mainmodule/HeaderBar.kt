/*
 * Draws a bar 62 units tall, filled with PresetBrown1 and placed at y 128, whose width follows
 * each UiState viewport update until refresh unregisters it.
 */
package com.calbeza.mainmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics

class HeaderBar: ComponentView {

    companion object {

        private fun applyFullWidth(
            headerBar: HeaderBar,
            metrics: ViewportMetrics,
        ) {
            headerBar.width = metrics.width
        }
    }

    constructor(
        context: Context
    ) : super(
        context
    )

    override fun onFirstAttach() {

        height = 62f

        // Registered with this view as owner, so refresh can later remove this same observer.
        UiState.registerObserver(this) { metrics ->
            applyFullWidth(
                headerBar = this,
                metrics = metrics
            )
        }

        y = 128f
    }

    /**
     * Only stops width tracking; the bar keeps its last width, and nothing is redrawn here.
     */
    fun refresh() {
        UiState.unregisterObserver(this)
    }

    override fun onDrawGraphics(
        rect: ScaledRect,
        graphics: ShapeCanvas
    ) {

        graphics.fillRect(
            rect = rect,
            fillColor = ThemePresets.PresetBrown1
        )
    }
}
