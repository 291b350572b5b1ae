/*
 * Draws a fixed 19 by 31 rounded shape in PresetCharcoal2 at 0.2 alpha on a transparent view. Its
 * size is set once, on first attach, and user interaction is turned off.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

internal class ChevronIcon(context: Context) : ComponentView(context) {
    override fun onFirstAttach() {
        setWidth(19.0f)
        setHeight(31.0f)
        setAlpha(0.2f)
        markTransparent()
        setUserInteractionEnabled(false)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, ThemePresets.PresetCharcoal2, 90.0f)
    }
}
