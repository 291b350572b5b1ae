/*
 * Speech-bubble view: a text label bound to the "activemessage" value sits in a vertical stack
 * with margins. The background is a white polygon with a charcoal outline and a small downward
 * tail. The shared point array is resized to the current bounds on every draw.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.verticalStackAligned
import com.calbeza.gen6.util.ModuleId

class ActiveMessageBubble(context: Context) : LayoutView(context) {

    private var messageText = SimpleView(context)

    /**
     * Points trace the outline from the top-left: top edge, right edge, then the bottom edge with
     * the tail at indices 3 to 5, and back up the left side.
     */
    private val polygonPoints: Array<Point2> = arrayOf(
        Point2(-1f, -1f),
        Point2(0f, -1f),
        Point2(0f, 0f),
        Point2(30f, 0f),
        Point2(23f, 0f),
        Point2(16f, 0f),
        Point2(-1f, 0f),
        Point2(-1f, -1f)
    )

    override fun onFirstAttach() {
        markTransparent()

        layout = 
            verticalStackAligned(
                verticalMargin = 18f,
                bottomMargin = 28f
            )
        

        messageText.textFormat = OffersStemView.getDefaultStyle()

        // The mapping lambda passes the subscribed value through unchanged.
        messageText.subscribe("activemessage", ModuleId.MembersMenuModule) { it }

        messageText.autosizeToTextHeight = true
        messageText.percentWidth = ScreenMetrics.fullWidth()

        addChild(messageText)
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The bottom edge sits 10 units above the view's bottom to leave room for the tail.
        // Example: height 100 gives y1 90, so the tail tip is at (23, 100) with its base between x
        // 16 and 30.
        val y1 = height - 10f

        polygonPoints[1].x = rect.width() + 1
        polygonPoints[2].x = rect.width() + 1
        polygonPoints[2].y = y1
        polygonPoints[3].y = y1
        polygonPoints[4].y = height.toFloat()
        polygonPoints[5].y = y1
        polygonPoints[6].y = y1

        graphics.drawPolygon(
            points = polygonPoints,
            fillColor = ThemePresets.PresetWhite,
            strokeColor = ThemePresets.PresetCharcoal0
        )
    }

}
