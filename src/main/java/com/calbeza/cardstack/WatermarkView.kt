/*
 * Draws a faint rectangle in a theme fill, whose fixed size, position and 0.15 alpha are all set
 * once on first attach.
 */
package com.calbeza.cardstack

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class WatermarkView(context: Context) : ComponentView(context) {

    override fun onDrawGraphics(rect: ScaledRect, canvas: ShapeCanvas) {
        canvas.fillRect(rect, ThemePresets.PresetWhite0Fourth)
    }

    override fun onFirstAttach() {
        setWidth(73f)
        setHeight(13f)
        setY(68f)
        setX(10f)
        alpha = 0.15f
    }
}
