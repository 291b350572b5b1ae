/*
 * Paints its whole rect with a vertical gradient of one sage preset, fully transparent at the top
 * and opaque at the bottom.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

/**
 * FadeOutGradientView - top-to-bottom gradient from transparent to the solid theme colour.
 */
internal class FadeOutGradientView(context: Context) : ComponentView(context) {
    private val transparentPaint = ThemePresets.PresetSage1.withAlpha(0f)
    private val opaquePaint = ThemePresets.PresetSage1
    private val gradientStops = floatArrayOf(0f, 1f)  // Uniform distribution

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The last argument, 0f, is the corner radius, so the corners stay square. Stops 0 and 1
        // spread the fade over the full height.
        graphics.fillTopToBottomGradient(rect, transparentPaint, opaquePaint, gradientStops, 0f)
    }
}
