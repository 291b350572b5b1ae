/*
 * Draws a faded rounded rectangle as a fixed-size placeholder. On first attach it sets a 160 by
 * 180 size, quarter opacity and a transparent background, then each draw fills its rect with the
 * zinc preset at corner radius 5.
 */
package com.calbeza.mainmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

internal class PlaceholderRectView(context: Context) : ComponentView(context) {

        override fun onFirstAttach() {
            height = 180f
            width = 160f
            alpha = 0.25f
            markTransparent()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            ThemePresets.PresetZinc0.let {
                graphics.drawRoundedRect(rect, it, 5.0f)
            }
        }
}
