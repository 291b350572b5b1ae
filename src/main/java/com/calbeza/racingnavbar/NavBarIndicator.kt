/*
 * Fixed 36-by-2 bar with no children that draws a single rounded rectangle in a dark theme preset.
 * Its size is set on first attach, before its own layout pass.
 */
package com.calbeza.racingnavbar

import android.content.Context
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.ComponentView
import app.theme.ThemePresets as ColorScheme

internal class NavBarIndicator @JvmOverloads constructor(context: Context) : ComponentView(context) {

    override fun onFirstAttach() {
        height = 2f
        width = 36f

        layoutChildren()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, ColorScheme.PresetBlack0Alt, 13f)
    }
}
