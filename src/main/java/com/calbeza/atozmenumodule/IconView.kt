/*
 * Fills its entire bounds with one white theme preset, giving a plain solid rectangle with no
 * border or rounding.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class IconView(context: Context) : ComponentView(context) {

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.fillRect(rect, ThemePresets.PresetWhite0Fourth)
    }
}
