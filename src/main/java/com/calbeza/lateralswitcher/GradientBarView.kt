/*
 * A transparent bar that fills its rect with a top-to-bottom gradient, running from a fixed brown
 * theme preset to a settable bottom color.
 */
package com.calbeza.lateralswitcher

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

internal class GradientBarView(context: Context) : ComponentView(context) {

    /**
     * The setter only stores the value; nothing here triggers a redraw.
     */
    var color = Color2(2240550)
        set(value) {
            field = value
        }

    private val gradientStops = floatArrayOf(0.67f, 1.0f)

    override fun onFirstAttach() {
        markTransparent()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillTopToBottomGradient(
            rect,
            ThemePresets.PresetBrown1,
            color,
            gradientStops,
            .0f
        )
    }
}
