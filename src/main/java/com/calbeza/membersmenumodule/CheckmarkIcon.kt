/*
 * Draws a fixed 23 by 23 round badge: an oval filled with one theme preset, with a two-segment
 * check stroke over it. Size and transparency are set once on first attach, and drawing reads only
 * the constant points.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

internal class CheckmarkIcon(context: Context) : ComponentView(context)
{
    /**
     * The middle point is shared by both strokes, so they join into one check; all points lie
     * inside the 23 by 23 size.
     */
    private val checkPoints = arrayOf(Point2(6.9f, 12.584f), Point2(10.443f, 15.333f), Point2(16.1f, 8.433f))

    override fun onFirstAttach()
    {
        setWidth(23f)

        setHeight(23f)

        markTransparent()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas)
    {
        graphics.drawOval(rect, ThemePresets.PresetMoss2)

        graphics.drawStrokeLine(ThemePresets.PresetDrab0, 2f, checkPoints[0], checkPoints[1])

        graphics.drawStrokeLine(ThemePresets.PresetDrab0, 2f, checkPoints[1], checkPoints[2])
    }
}
