/*
 * Draws the same ribbon as SwooshLayerOne, shifted 6 left and 42 down, with a shadow cast to the
 * right, in a fixed 539 by 169 view that stays out of layout and doesn't clip. The closed path is
 * built on first attach, and setting the colour invalidates graphics so the ribbon repaints.
 */
package com.calbeza.lateralswitcher.soccerspecialevent

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PathCommands
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

class SwooshLayerThree(context: Context) : ComponentView(context) {
    private val swooshPath = PathCommands()
    var colour: Color2 = ThemePresets.PresetBrown1
        set(value) {
            field = value
            markGraphicsInvalidated()
        }

    override fun onFirstAttach() {
        width = 539f
        height = 169f
        clipsToBounds = false
        setIncludeInLayout(false)

        swooshPath.apply {
            // Example of the shift: SwooshLayerOne's low point (227.45, 48) becomes (221.45, 90)
            // here, and the upper edge returns at 86.58, 3.42 higher.
            moveTo(-117f, -65.88f)
            cubicTo(
                86.3f, 38.04f,
                199.12f, 90f,
                221.45f, 90f
            )
            cubicTo(
                243.78f, 90f,
                308.52f, 69.67f,
                415.67f, 29.01f
            )
            lineTo(422f, 18.03f)
            cubicTo(
                309.68f, 63.73f,
                242.83f, 86.58f,
                221.45f, 86.58f
            )
            cubicTo(
                200.07f, 86.58f,
                91.29f, 31.39f,
                -104.9f, -79f
            )
            lineTo(-117f, -79f)
            lineTo(-117f, -65.88f)
        }
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The shadow offset and blur scale with scale2, and the shadow uses the fill colour at
        // alpha 0.65.
        graphics.drawShadowPath(
            path = swooshPath,
            shadowX = 5f * scale2,
            shadowY = 0f,
            shadowRadius = 2f * scale2,
            color = colour,
            shadowColor = colour.withAlpha(0.65f)
        )
    }
}
