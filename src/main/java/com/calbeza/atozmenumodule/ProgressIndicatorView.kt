/*
 * Draws two 1-unit lines that meet at a centre tip, so the shape changes with progress. Setting
 * progress invalidates both frame and graphics. updateFrame then rebuilds the points from the
 * current size, and onDrawGraphics draws them, so updateFrame must run before the first draw.
 */
package com.calbeza.atozmenumodule

import android.content.Context
import com.calbeza.gen6.ui.Color2
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

class ProgressIndicatorView(context: Context, var color: Color2 = ThemePresets.PresetGrass1) : ComponentView(context) {

    private lateinit var drawingPoints: Array<Point2>

    var progress: Float = 0f
        set(value) {
            markFrameInvalidated()
            markGraphicsInvalidated()
            // The field is stored after the invalidation calls.
            field = value
        }

    override fun onFirstAttach() {
        markTransparent()
    }

    override fun updateFrame() {
        // For example, with width 20, height 10 and progress 0, the points are (0,0), (10,9),
        // (10,9) and (20,0), a downward V. At progress 1 the ends drop to y 10 and the tip is
        // clamped to y 1. The middle point is repeated so both segments share the tip.
        drawingPoints = arrayOf(
            Point2(0f, height * progress),
            Point2(width / 2, ((1 - progress) * (height - 1)).coerceAtLeast(1f)),
            Point2(width / 2, ((1 - progress) * (height - 1)).coerceAtLeast(1f)),
            Point2(width, height * progress)
        )

        super.updateFrame()
    }

    override fun onDrawGraphics(rect: ScaledRect, canvas: ShapeCanvas) {
        with(canvas) {
            drawStrokeLine(color, 1f, drawingPoints[0], drawingPoints[1])
            drawStrokeLine(color, 1f, drawingPoints[2], drawingPoints[3])
        }
    }
}
