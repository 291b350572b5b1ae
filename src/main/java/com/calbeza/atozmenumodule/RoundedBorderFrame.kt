/*
 * Draws its whole rect as a PresetEmerald2 rounded rectangle with 3.0f as the last argument. Its
 * size and place come from its parent, FourColumnPanel.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

internal class RoundedBorderFrame(context: Context) : ComponentView(context) {
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, ThemePresets.PresetEmerald2, 3.0f)
    }
}
