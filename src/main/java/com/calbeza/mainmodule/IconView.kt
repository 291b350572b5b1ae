/*
 * A fixed 30 by 30 icon drawn as an emerald oval that fills its rect, so it shows as a circle;
 * IconStrip places six of them.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class IconView(context: Context) : ComponentView(context) {

    override fun onFirstAttach() {
        height = 30f
        width = 30f
        markTransparent()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawOval(rect, ThemePresets.PresetEmerald2)
    }
}
