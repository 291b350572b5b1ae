/*
 * Fills its rect with a square-cornered horizontal gradient from PresetTeal1 to PresetDarkNavy0;
 * the content view uses it as its top band.
 */
package com.calbeza.mainmodule.promospage

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

internal class PromosPageGradientView(context: Context) : ComponentView(context) {
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        val teal1 = ThemePresets.PresetTeal1
        val darkNavy0 = ThemePresets.PresetDarkNavy0
        graphics.fillHorizontalGradientRoundedRect(
            rect,
            from = teal1,
            to = darkNavy0,
            colorLocations = floatArrayOf(0f, 1f),
            cornerRadius = 0f
        )
    }
}
