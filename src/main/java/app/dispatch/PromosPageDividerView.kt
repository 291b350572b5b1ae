package app.dispatch

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

/**
 * Small 10 x 8 triangle with its apex at the top centre and its base along the bottom edge,
 * filled with the charcoal preset colour.
 */
internal class PromosPageDividerView(context: Context) : ComponentView(context) {

    /**
     * These three vertices are reused for every frame. They hold zeros until updateFrame first
     * writes them from the current size.
     */
    private val points: Array<Point2> = Array(3) { Point2(0f, 0f) }

    override fun onFirstAttach() {
        markTransparent()
        setWidth(10f)
        setHeight(8f)
    }

    /**
     * At the 10 x 8 size the apex is at (5, 0) and the base corners are at (10, 8) and (0, 8).
     */
    override fun updateFrame() {
        // Apex at top-centre, base corners at bottom-right and bottom-left.
        points[0].x = width / 2f
        points[0].y = 0f
        points[1].x = width
        points[1].y = height
        points[2].x = 0f
        points[2].y = height
        super.updateFrame()
    }

    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.drawPolygon(points, ThemePresets.PresetCharcoal0)
    }
}
