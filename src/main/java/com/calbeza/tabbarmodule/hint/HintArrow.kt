/*
 * Draws the hint bubble's pointer as a triangle 16 wide and 10 tall with its tip at bottom centre,
 * filled with a translucent white preset. Its size and position are set once, on first attach.
 */
package com.calbeza.tabbarmodule.hint

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

class HintArrow(context: Context): ComponentView(context) {

    private val arrowWidth = 16F

    private val arrowHeight = 10F

    /**
     * Starts and ends at the tip, which closes the outline.
     */
    private fun getDrawingPoints(): Array<Point2> = arrayOf(
        Point2(arrowWidth / 2f, arrowHeight),
        Point2(0f, 0f),
        Point2(arrowWidth, 0f),
        Point2(arrowWidth / 2f, arrowHeight)
    )

    private var  drawingPoints: Array<Point2> = getDrawingPoints()

    override fun onFirstAttach() {
        markTransparent()

        // HintBubble centres the arrow again when it lays out its children.
        x = 25f

        width = arrowWidth
        height = arrowHeight

    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawPolygon(drawingPoints, ThemePresets.PresetWhite25)
    }
}
