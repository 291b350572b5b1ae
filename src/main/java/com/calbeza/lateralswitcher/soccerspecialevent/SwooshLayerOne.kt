/*
 * Draws a thin filled ribbon with a shadow cast to the right, in a fixed 539 by 169 view that
 * stays out of layout. The view doesn't clip, because the path starts above and left of its
 * bounds. The closed path is built on first attach, and the colour setter invalidates graphics so
 * a new colour repaints.
 */
package com.calbeza.lateralswitcher.soccerspecialevent

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.PathCommands
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

class SwooshLayerOne(context: Context) : ComponentView(context) {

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
            // The lower edge runs from (-111, -107.88) down to its low point at (227.45, 48) and
            // up to (421.67, -12.99). The upper edge returns 3.42 higher at that point (44.58),
            // back to y -121.
            moveTo(-111f, -107.88f)
            cubicTo(
                92.3f, -3.96f,
                205.12f, 48.0f,
                227.45f, 48.0f
            )
            cubicTo(
                249.78f, 48.0f,
                314.52f, 27.67f,
                421.67f, -12.99f
            )
            lineTo(428f, -23.97f)
            cubicTo(
                315.68f, 21.73f,
                248.83f, 44.58f,
                227.45f, 44.58f
            )
            cubicTo(
                206.07f, 44.58f,
                97.29f, -10.61f,
                -98.9f, -121f
            )
            lineTo(-111f, -121f)
            lineTo(-111f, -107.88f)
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
