package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.LayoutContainer
import com.calbeza.gen6.ui.ColorSpec
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

/**
 * A layout container that fills its bounds with a gradient between two colours.
 */
class GradientPanel(context: Context) : LayoutContainer(context) {

    // Start and end colours of the gradient
    private var gradientStart: ColorSpec = ColorSpec(0x2D3130, 1f)
    /**
     * The end colour's second argument is 0f against the start's 1f, so the two ends of the
     * gradient differ in that value as well as in colour.
     */
    private var gradientEnd: ColorSpec = ColorSpec(0x313533, 0f)

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawHorizontalGradientRoundedRect(
            rect,
            gradientStart,
            gradientEnd,
            floatArrayOf(0f, 1f),
            2f
        )
    }
}
