package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

/**
 * A layout container that fills its bounds with a gradient between two colours.
 */
class GradientPanel(context: Context) : ComponentView(context) {

    // Start and end colours of the gradient
    private var gradientStart: Color2 = Color2(0x2D3130, 1f)
    /**
     * The end colour's second argument is 0f against the start's 1f, so the two ends of the
     * gradient differ in that value as well as in colour.
     */
    private var gradientEnd: Color2 = Color2(0x313533, 0f)

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillHorizontalGradientRoundedRect(
            rect,
            gradientStart,
            gradientEnd,
            floatArrayOf(0f, 1f),
            2f
        )
    }
}
