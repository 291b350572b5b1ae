package com.calbeza.gen6.ui

import android.graphics.Path

/**
 * A Path drawn with its coordinates exactly as given (ShapeCanvas and the SVG code scale first).
 */
open class PathCommands : Path() {
    /**
     * Closes the current contour, which then continues from start (SVG "Z").
     */
    fun closeTo(start: Point2) {
        close()
        moveTo(start.x, start.y)
    }
}
