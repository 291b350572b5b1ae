/*
 * Draws three 3-unit ovals in a vertical column using PresetSlateBlue5, on a transparent view with
 * user interaction off.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

internal class DotsIndicator(context: Context) : ComponentView(context) {
    private val dotPaint = ThemePresets.PresetSlateBlue5

    companion object {
        /**
         * The dots start at Y 0, 5 and 10 and are each 3 tall, so the last one ends at 13, which
         * matches the height set on first attach. Each dot is 3 wide, which matches the width.
         */
        val DOTS = arrayOf(
            ScaledRect(0.0f, 0.0f, 3.0f, 3.0f),
            ScaledRect(0.0f, 5.0f, 3.0f, 3.0f),
            ScaledRect(0.0f, 10.0f, 3.0f, 3.0f)
        )
    }

    override fun onFirstAttach() {
        markTransparent()
        setUserInteractionEnabled(false)
        setWidth(3.0f)
        setHeight(13.0f)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.apply {
            drawOval(DOTS[0], dotPaint)
            drawOval(DOTS[1], dotPaint)
            drawOval(DOTS[2], dotPaint)
        }
    }
}
