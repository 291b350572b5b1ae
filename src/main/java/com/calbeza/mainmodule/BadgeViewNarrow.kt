/*
 * Fixed 55 by 30 badge, set up on first attach, drawn as a rounded rectangle with corner radius 5
 * in a theme preset color at 0.25 alpha; BadgeViewWide differs only in its width of 85.
 */
package com.calbeza.mainmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

class BadgeViewNarrow(context: Context) : ComponentView(context) {
    override fun onFirstAttach() {
        setHeight(30.0f)
        setWidth(55.0f)
        setAlpha(0.25f)
        markTransparent()
    }

    override fun onDrawGraphics(
        rect: ScaledRect,
        graphics: ShapeCanvas
    ) {
        graphics.drawRoundedRect(
            rect,
            fillColor = ThemePresets.PresetZinc0,
            cornerRadius = 5.0f
        )
    }
}
