/*
 * Sizes itself and its child once, on first attach. The child is re-centred whenever children
 * update. Before each frame the child recomputes its four corner points from its current size, and
 * it then strokes two lines at 1.5 width using its own color.
 */
package app.dispatch

import android.content.Context
import app.theme.ThemePresets
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

/**
 * 45×45 view holding a small X mark drawn by [OutlineView].
 */
class ColorIndicator(context: Context) : ComponentView(context) {

    var color: Color2 = ThemePresets.PresetCarbon0

    private val outline = OutlineView(context)

    override fun onFirstAttach() {
        width = 45f
        height = 45f
        markTransparent()

        outline.height = 10f
        outline.width = 10f
        outline.markTransparent()
        addChild(outline)
    }

    override fun onChildrenUpdate() {
        // Centring runs on every children update rather than once. With a 45 by 45 parent and a 10
        // by 10 child, the child sits 17.5 from each edge.
        ComponentView.alignment.centerHorizontally(this, outline)
        ComponentView.alignment.centerVertically(this, outline)
    }

    /** Draws two diagonal lines that cross from corner to corner. */
    class OutlineView(context: Context) : ComponentView(context) {

        var color: Color2 = ThemePresets.PresetCarbon0

        /**
         * Four reused points, so frame updates allocate nothing. The pair at indices 0 and 1 is
         * one stroke, and the pair at 2 and 3 is the other.
         */
        private val corners = Array(4) { Point2(0f, 0f) }

        override fun updateFrame() {
            // Corners are refreshed from the current width and height before super.updateFrame
            // runs. For example, a 10 by 10 view gives strokes from (0,0) to (10,10) and from
            // (0,10) to (10,0).
            corners[0].x = 0f
            corners[0].y = 0f
            corners[1].x = width
            corners[1].y = height
            corners[2].x = 0f
            corners[2].y = height
            corners[3].x = width
            corners[3].y = 0f
            super.updateFrame()
        }

        override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
            graphics.drawStrokeLine(color, 1.5f, corners[0], corners[1])
            graphics.drawStrokeLine(color, 1.5f, corners[2], corners[3])
        }
    }
}
