/*
 * Draws a transparent banner 40 high as a rounded rect filled with ThemePresets.PresetWhite10. Its
 * width follows the viewport through a UI state observer registered on first attach.
 */
package com.calbeza.mainmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.ViewportMetrics

class FullWidthBannerView(context: Context) : ComponentView(context) {

    companion object {
        private fun setWidthFromSize(view: FullWidthBannerView, size: ViewportMetrics) {
            // Leaves 20 units of the viewport width unused, so a width of 400 gives 380.
            view.setWidth((size.width - 20))
        }
    }

    override fun onFirstAttach() {
        markTransparent()
        setHeight(40f)

        UiState.registerObserver { setWidthFromSize(this, it) }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, ThemePresets.PresetWhite10, cornerRadius = 50f)
    }
}
