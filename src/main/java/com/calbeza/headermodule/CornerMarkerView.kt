/*
 * Draws an X of two 1-unit stroke lines in the given colour inside a transparent 45 by 45 view.
 * The points are fixed and do not scale with the view's size.
 */
package com.calbeza.headermodule

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

class CornerMarkerView(
    context: Context,
    val color: Color2,
) : ComponentView(context) {

    /**
     * These points make two diagonals crossing at (23, 23). One runs from (17,17) to (29,29) and
     * the other from (17,29) to (29,17), so neither line is horizontal or vertical despite the
     * names.
     */
    private val horizontalStart: Point2 = Point2(17f, 17f)
    private val horizontalEnd: Point2 = Point2(29f, 29f)
    private val verticalStart: Point2 = Point2(17f, 29f)
    private val verticalEnd: Point2 = Point2(29f, 17f)

    override fun onFirstAttach() {
        setWidth(45f)
        setHeight(45f)
        markTransparent()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawStrokeLine(color, 1f, horizontalStart, horizontalEnd)
        graphics.drawStrokeLine(color, 1f, verticalStart, verticalEnd)
    }
}
