/*
 * Draws the same ribbon as SwooshLayerOne, shifted 3 left and 21 down, so it lies midway between
 * layers one and three. The view is a fixed 539 by 169, stays out of layout and doesn't clip. Its
 * closed path is built on first attach, and setting the colour invalidates graphics so the ribbon
 * repaints.
 */
package com.calbeza.lateralswitcher.soccerspecialevent

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PathCommands
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

class SwooshLayerTwo(context: Context) : ComponentView(context) {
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
            // Example of the shift: SwooshLayerOne's low point (227.45, 48) becomes (224.45, 69)
            // here, and the upper edge returns at 65.58, 3.42 higher.
            moveTo(-114f, -86.88f)
            cubicTo(
                89.3f, 17.04f,
                202.12f, 69f,
                224.45f, 69f
            )
            cubicTo(
                246.78f, 69f,
                311.52f, 48.67f,
                418.67f, 8.01f
            )
            lineTo(425f, -2.97f)
            cubicTo(
                312.68f, 42.73f,
                245.83f, 65.58f,
                224.45f, 65.58f
            )
            cubicTo(
                203.07f, 65.58f,
                94.29f, 10.39f,
                -101.9f, -100f
            )
            lineTo(-114f, -100f)
            lineTo(-114f, -86.88f)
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
