/*
 * Draws an 11×15 transparent icon: a full-width circle on top, a polygon tapering from y=7 to a
 * 1-px tip (x 5 to 6) on the bottom edge, and an inner dot. The dot's rect (3, 3, 5 wide) is
 * centred at 5.5, the same centre as the 11-wide circle.
 */
package com.calbeza.openaccountmodule

import app.theme.ThemePresets

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

class ArrowIconView(context: Context) : ComponentView(context) {

    private var fillStyle = ThemePresets.PresetWhite
    private var strokeStyle = ThemePresets.PresetDarkNavy0

    override fun onFirstAttach() {
        this.height = 15f
        this.width = 11f
        this.markTransparent()
    }

    /**
     * Paint order matters: the inner dot comes last so it sits over the fill of the circle and
     * polygon.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // Circle at the top (full width)
        graphics.drawOval(ScaledRect(0f, 0f, width, width), fillStyle)

        // Point tapering down to the bottom edge
        graphics.drawPolygon(arrayOf(
            Point2(0f, 7f),
            Point2(5f, height),
            Point2(6f, height),
            Point2(width, 7f)
        ), fillStyle)

        // Inner dot
        graphics.drawOval(ScaledRect(3f, 3f, 5f, 5f), strokeStyle)

    }
}
