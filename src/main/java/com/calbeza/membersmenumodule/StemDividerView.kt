/*
 * Shows a stem's footer text as a centred bold label inside a full-width container, over a band
 * bordered at top and bottom, with a two-unit vertical stroke down its left edge. The label is
 * built once on first attach from the stem this view holds at that moment. updateFrame rebuilds
 * the stroke's end points from the current height, and the draw step uses them.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.horizontalFill
import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.ShapeCanvas
import com.calbeza.gen6.ui.StemObserver
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.TextStyle
import app.theme.ThemePresets

internal class StemDividerView(context: Context) : LayoutView(context), StemObserver {
    /**
     * Filled only by updateFrame, so updateFrame must run before onDrawGraphics reads these
     * points.
     */
    private lateinit var drawingPoints: Array<Point2>
    /**
     * This must be set before first attach, because the label copies this stem when it is created
     * and later assignments are not passed to it.
     */
    override var stem: TopicStem? = null

    override fun onFirstAttach() {
        layout = horizontalFill(verticalMargin = 15f)
        markTransparent()

        val labelContainer = LayoutView(context)
        // Inner margins of 11 above and 13 below sit inside the outer vertical margin of 15.
        labelContainer.layout = horizontalFill(topMargin = 11f, bottomMargin = 13f)
        labelContainer.percentWidth = ScreenMetrics.fullWidthPercent()
        val label = StemTextView(context).apply {
            // Full width together with autosizing lets the label's height follow its text.
            autosizeToTextHeight = true
            percentWidth = ScreenMetrics.fullWidthPercent()
            stem = this@StemDividerView.stem
            stemAttributeName = ComponentRegistry.lazyFooterG2_12()
            textFormat = TextStyle(FontCache.getBold(14f), ThemePresets.PresetCharcoal2, Gravity.center)
        }
        addChild(labelContainer)
        labelContainer.addChild(label)
    }

    override fun onStemDetached() {}

    override fun updateFrame() {
        super.updateFrame()
        drawingPoints = arrayOf(
                Point2(0f,0f),
                Point2(0f,height)
        )
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawBorderedRectTopBottom(rect,
                ThemePresets.PresetBrown1,
                ThemePresets.PresetDeepBlue0,
                1f)
        // Drawn after the border, so this stroke lies on top of it along the left edge.
        graphics.drawStrokeLine(ThemePresets.PresetDeepBlue0,2f, drawingPoints[0], drawingPoints[1])
    }
}
