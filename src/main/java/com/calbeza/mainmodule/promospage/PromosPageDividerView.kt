/*
 * Paints its whole rect as a rounded rectangle in PresetEmerald2. The corner radius defaults to 3,
 * and a caller may change it before drawing, as the content view does.
 */
package com.calbeza.mainmodule.promospage

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

internal class PromosPageDividerView(context: Context) : ComponentView(context) {

    var radius = 3f
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        val backgroundColor = ThemePresets.PresetEmerald2
        graphics.drawRoundedRect(rect, backgroundColor, radius)
    }


}
