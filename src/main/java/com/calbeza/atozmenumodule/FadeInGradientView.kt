package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

/**
 * FadeInGradientView - horizontal gradient from the opaque theme colour to transparent,
 * with the first stop at 20% of its extent.
 */
internal class FadeInGradientView(context: Context) : ComponentView(context) {
    private val opaquePaint = ThemePresets.PresetSage1
    private val transparentPaint = ThemePresets.PresetSage1.withAlpha(0f)
    /**
     * The first stop at 0.2 keeps the first fifth solid. The fade to transparent runs over the
     * remaining 80%.
     */
    private val gradientStops = floatArrayOf(0.2f, 1f)

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // A zero radius gives square corners.
        val cornerRadius = 0f
        graphics.fillHorizontalGradientRoundedRect(
            rect = rect,
            from = opaquePaint,
            to = transparentPaint,
            colorLocations = gradientStops,
            cornerRadius = cornerRadius
        )
    }
}
