/*
 * Draws a fixed 150 by 35 white rounded rectangle with a corner radius of 25 on a transparent
 * background. The size is set once on first attach.
 */
package com.calbeza.mainmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class PillView(context: Context) : ComponentView(context) {

    override fun onFirstAttach() {
        markTransparent()

        width = 150F
        height = 35F
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, ThemePresets.PresetWhite, 25F)
    }
}
