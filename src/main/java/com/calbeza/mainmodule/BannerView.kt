/*
 * A 35-unit-tall strip whose width follows the viewport width on each UiState change and whose
 * whole bounds are filled with one theme colour.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics
import app.theme.ThemePresets

class BannerView(context: Context) : ComponentView(context)
{
    override fun onFirstAttach()
    {
        height = 35f
        // Registered on first attach, so width tracks later viewport changes too.
        UiState.registerObserver { syncWidth(it) }
    }

    private fun syncWidth(metrics: ViewportMetrics)
    {
        width = metrics.width
    }

    override fun onDrawGraphics(bounds: ScaledRect, canvas: ShapeCanvas)
    {
        canvas.fillRect(bounds, ThemePresets.PresetWhite5)
    }

}
