/*
 * Paints a sage circle, a purple-bordered inner circle and a purple diagonal stroke. All of them
 * come from fixed coordinates held in fields, so no geometry is built on each draw.
 */
package com.calbeza.startupmodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

/**
 * Filled circle badge with an inner ring and a diagonal stroke.
 */
class StatusBadge(context: Context) : ComponentView(context) {

    val innerRect = ScaledRect(35F, 35F, 40F, 40F)
    /**
     * The stroke runs from (42, 69) up and to the right to (67.5, 43.5), a 45-degree line because
     * both axes change by 25.5.
     */
    val startPoint = Point2(42F, 69F)
    val endPoint = Point2(67.5F, 43.5F)

    override fun onFirstAttach() {
        setWidth(110.0f)
        setHeight(110.0f)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawOval(rect, ThemePresets.PresetSage1)
        graphics.drawBorderedCircle(innerRect, ThemePresets.PresetSage1, ThemePresets.PresetPurple0, 4.5f)
        graphics.drawStrokeLine(ThemePresets.PresetPurple0, 4.5f, startPoint, endPoint)
    }
}
