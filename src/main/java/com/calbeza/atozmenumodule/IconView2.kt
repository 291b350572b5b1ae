/*
 * A transparent 28 by 28 view that fills its whole rect with a charcoal oval, which comes out as a
 * circle.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

class IconView2(context: Context) : ComponentView(context) {
    override fun onFirstAttach() {
        markTransparent()
        width = 28f
        height = 28f
    }

    override fun onDrawGraphics(rect: ScaledRect, canvas: ShapeCanvas) {
        canvas.drawOval(rect, ThemePresets.PresetCharcoal2)
    }
}
