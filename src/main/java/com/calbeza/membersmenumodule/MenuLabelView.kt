/*
 * Draws a transparent bold label inside a rounded outline, with a vertical stroke at the frame's
 * x. The width follows the measured text, and the stroke endpoints follow the frame.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

internal class MenuLabelView(context: Context) : SimpleView(context) {
    private val startPoint: Point2 = Point2(0F, 0F)
    private val endPoint: Point2 = Point2(0F, 0F)
    var text2: String = ""

    override fun onFirstAttach() {
        markTransparent()
        autosizeToTextWidth = true
        height = 16F
        textFormat = TextStyle(FontCache.getBold(10F), ThemePresets.PresetSkyPale0, Gravity.center)

        super.onFirstAttach()
    }

    override fun updateFrame() {
        super.updateFrame()

        val x = x
        val y = y

        // Both endpoints share the frame's x, so the stroke runs from y down to y plus height.
        startPoint.x = x
        startPoint.y = y
        endPoint.x = x
        endPoint.y = y + height
    }

    override fun onChildrenUpdate() {
        // Measured pixels are divided by density and padded by 10. Text measuring 60 px at density
        // 2 gives a width of 40, and null text gives 10.
        val textWidth = ComponentView.divideByDensity(label.paint.measureText(text ?: "")) + 10F
        width = textWidth
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawRoundedRect(rect, ThemePresets.PresetClay0, 1F)
        // The stroke is drawn after the outline, so it lies on top.
        graphics.drawStrokeLine(ThemePresets.PresetClay0, 2F, startPoint, endPoint)
    }
}
