/*
 * Paints a fixed 290 by 190 view with a left-to-right four-stop gradient. The shader is built once
 * at construction, and each draw pass hands that shader and the two fixed endpoints on the line y
 * 0 to drawGradientLine.
 */
package com.calbeza.lateralswitcher.soccerspecialevent

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

/**
 * Draws a horizontal four-stop gradient background.
 */
class SpecialEventGradientView(context: Context) : ComponentView(context) {

    private val colourOne = Color2(0x696969)
    private val colourTwo = Color2(0x595959)
    private val colourThree = Color2(0x383838)

    /**
     * colourTwo fills both the 0.28 and 0.5 stops, so x 81.2 to 145 of the 290 width is a flat
     * band; the end colours carry alpha 0.8 and 0.69.
     */
    private val gradientColors = intArrayOf(
        colourOne.withAlpha(0.8f).argb,
        colourTwo.argb,
        colourTwo.argb,
        colourThree.withAlpha(0.69f).argb
    )
    /**
     * Needs one ascending stop per colour; past 0.95 (x 275.5), CLAMP holds the last colour.
     */
    private val gradientStops = floatArrayOf(0f, 0.28f, 0.5f, 0.95f)

    // Runs horizontally across the 290 width of the view
    private val gradient = LinearGradient(
        0f, 0f,
        290f, 0f,
        gradientColors,
        gradientStops,
        Shader.TileMode.CLAMP
    )
    private val gradientStart : Point2 = Point2(0f, 0f)
    private val gradientEnd : Point2 = Point2(290f, 0f)

    override fun onFirstAttach() {
        this.width = 290f
        this.height = 190f
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawGradientLine(gradientStart, gradientEnd, gradient)
    }
}
