/*
 * Draws a fixed 50 by 50 transparent icon. It paints a full outline-coloured oval, then an
 * arrow-coloured circle and a downward triangle over it. It finishes by cutting a small
 * outline-coloured dot into the circle.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

class DropdownArrowView(context: Context) : ComponentView(context) {

    private var arrowFill: Color2 = ThemePresets.PresetMoss2
    private var outlineFill: Color2 = ThemePresets.PresetWhite

    override fun onFirstAttach() {
        setWidth(50f)
        setHeight(50f)

        markTransparent()
    }

    /**
     * The inner 8 by 8 oval at (21, 16) shares the centre (25, 20) of the 20 by 20 oval at (15,
     * 10), so it reads as a hole.
     */
    override fun onDrawGraphics(dr: ScaledRect, gl: ShapeCanvas) {
        gl.drawOval(dr, outlineFill)

        gl.drawOval(ScaledRect(15f, 10f, 20f, 20f), arrowFill)

        gl.drawPolygon(arrayOf(Point2(15f, 22f), Point2(35f, 22f), Point2(25f, 40f), Point2(25f, 40f)), arrowFill)

        gl.drawOval(ScaledRect(21f, 16f, 8f, 8f), outlineFill)
    }
}
