/*
 * Paints a 228-high band at Y 329, just below HeaderPanel's 329-unit height, as a gradient from
 * PresetPlumDark0 to PresetMidnight2. Its width follows the UiState observer.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.UiState

internal class ReadoutPanel(context: Context) : ComponentView(context) {
    companion object {
        /**
         * This one shared array is passed unchanged on every draw, after the two colours.
         */
        private val ALPHA_RANGE = floatArrayOf(0.0f, 1.0f)
    }

    override fun onFirstAttach() {
        UiState.registerObserver { setWidth(it.width) }
        setHeight(228.0f)
        setY(329.0f)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillGradientRoundedRect(
            rect,
            ThemePresets.PresetPlumDark0,
            ThemePresets.PresetMidnight2,
            ALPHA_RANGE,
            0.0f
        )
    }
}
