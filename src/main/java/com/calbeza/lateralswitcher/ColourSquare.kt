package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas

/**
 * Leaf view that draws an X made of two crossing diagonal lines in a configurable [colour].
 * Sized to a fixed 12x12. The default colour is opaque white.
 *
 * @param context Android [android.content.Context]
 */
class ColourSquare(context: Context) : ComponentView(context) {

    companion object {
        private val WHITE = Color2(0xFFFFFF, 1f)

        /**
         * Pairs 0-1 and 2-3 are the two diagonals. The coordinates assume the 12 x 12 size set in
         * onFirstAttach, so both must change together.
         */
        private val CORNER_POINTS = arrayOf(
            Point2(0f, 0f),
            Point2(12f, 12f),
            Point2(0f, 12f),
            Point2(12f, 0f)
        )
    }

    /**
     * Colour used to stroke the X. Assigning a new value invalidates rendered graphics so
     * the next [ComponentView.onDrawGraphics] pass repaints in the new colour.
     */
    var colour: Color2 = WHITE
        set(value) {
            // Assigning an equal colour skips the repaint.
            if (value != field) {
                field = value
                markGraphicsInvalidated()
            }
        }

    /**
     * Marks this component transparent and fixes its size to 12 x 12 so the two diagonal
     * strokes form an X.
     */
    override fun onFirstAttach() {
        // Transparent, so only the strokes are painted.
        markTransparent()
        width = 12f
        height = 12f
    }

    /**
     * Strokes two diagonal lines of width 1 (top-left to bottom-right, bottom-left to top-right)
     * using [CORNER_POINTS] so they cross at the mid-point of the 12x12 bounds.
     *
     * @param rect The paintable region (unused).
     * @param graphics Draw target used for both line strokes.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        graphics.run {
            // Both diagonals cross at (6, 6).
            drawStrokeLine(colour, 1f, CORNER_POINTS[0], CORNER_POINTS[1])
            drawStrokeLine(colour, 1f, CORNER_POINTS[2], CORNER_POINTS[3])
        }
    }
}
