package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Point2
import com.calbeza.gen6.ui.ScaledRect
import com.calbeza.gen6.ui.ShapeCanvas
import app.theme.ThemePresets

/**
 * Leaf view that draws an upward-pointing triangle (apex at top-middle, base at bottom) using
 * the `triangleHeight = 10f` / `triangleBase = 16f` dimensions, filled with
 * `ThemePresets.PresetWhite25`.
 *
 * @param context Android [android.content.Context]
 */
class TriangleShape(context: Context) : ComponentView(context) {

    /** Triangle height (distance from the apex at the top to the base at the bottom). */
    private val triangleHeight = 10f

    /** Triangle base width (distance between the two bottom corners). */
    private val triangleBase = 16f

    /**
     * Four-point path (apex at middle-top, left base, right base, then the apex again so the
     * polygon closes on itself).
     */
    private var drawingPoints = getDrawingPoints()

    /**
     * Builds the polygon path using [triangleBase] and [triangleHeight]. The last point
     * repeats the apex so the polygon closes.
     *
     * @return The 4 vertices starting at the apex.
     */
    private fun getDrawingPoints() = arrayOf(
        Point2(triangleBase / 2f, 0f),
        Point2(0f, triangleHeight),
        Point2(triangleBase, triangleHeight),
        Point2(triangleBase / 2f, 0f)
    )

    /**
     * Marks the view transparent (the triangle is drawn entirely by [onDrawGraphics]) and sets
     * the x offset of 25 and the [triangleBase]/[triangleHeight] dimensions.
     */
    override fun onFirstAttach() {
        // Transparent, so only the polygon fill is painted.
        markTransparent()

        // Fixed offset of 25 from the parent's left edge.
        x = 25f
        // The size matches the path: 16 wide and 10 tall, with the apex at (8, 0).
        width = triangleBase
        height = triangleHeight
    }

    /**
     * Fills the precomputed triangle path with `ThemePresets.PresetWhite25`.
     *
     * @param rect The paintable region (unused).
     * @param graphics Draw target for the polygon fill.
     */
    override fun onDrawGraphics(rect: ScaledRect, graphics: ShapeCanvas) {
        // The path is computed once at construction from the fixed dimensions.
        graphics.drawPolygon(drawingPoints, ThemePresets.PresetWhite25)
    }
}
