package com.calbeza.gen6.ui

import android.graphics.Path
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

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

    /**
     * A cubic curve to end, given the end point first and then the two control points.
     */
    fun cubicTo(end: Point2, control1: Point2, control2: Point2) {
        cubicTo(control1.x, control1.y, control2.x, control2.y, end.x, end.y)
    }

    /**
     * An SVG elliptical arc from (x0, y0) to (x, y): radii rx, ry, the ellipse turned by
     * xAxisRotation degrees, and the flags choosing one of the four arcs that join the points.
     * Radii too small to reach are scaled up, as SVG says; a zero radius draws a line.
     */
    fun arcTo(x0: Float, y0: Float, rx: Float, ry: Float, xAxisRotation: Float, largeArc: Boolean, sweep: Boolean, x: Float, y: Float) {
        if (x0 == x && y0 == y) return
        var radiusX = abs(rx.toDouble())
        var radiusY = abs(ry.toDouble())
        if (radiusX == 0.0 || radiusY == 0.0) {
            lineTo(x, y)
            return
        }
        val phi = xAxisRotation * PI / 180
        val cosPhi = cos(phi)
        val sinPhi = sin(phi)
        // The midpoint, in the ellipse's own axes.
        val dx = (x0 - x) / 2.0
        val dy = (y0 - y) / 2.0
        val x1 = cosPhi * dx + sinPhi * dy
        val y1 = -sinPhi * dx + cosPhi * dy
        val lambda = (x1 * x1) / (radiusX * radiusX) + (y1 * y1) / (radiusY * radiusY)
        if (lambda > 1) {
            radiusX *= sqrt(lambda)
            radiusY *= sqrt(lambda)
        }
        val rx2 = radiusX * radiusX
        val ry2 = radiusY * radiusY
        val numerator = rx2 * ry2 - rx2 * y1 * y1 - ry2 * x1 * x1
        val denominator = rx2 * y1 * y1 + ry2 * x1 * x1
        var factor = sqrt(maxOf(0.0, numerator / denominator))
        if (largeArc == sweep) factor = -factor
        val cx1 = factor * radiusX * y1 / radiusY
        val cy1 = -factor * radiusY * x1 / radiusX
        val cx = cosPhi * cx1 - sinPhi * cy1 + (x0 + x) / 2.0
        val cy = sinPhi * cx1 + cosPhi * cy1 + (y0 + y) / 2.0
        val startAngle = atan2((y1 - cy1) / radiusY, (x1 - cx1) / radiusX)
        val endAngle = atan2((-y1 - cy1) / radiusY, (-x1 - cx1) / radiusX)
        var sweepAngle = endAngle - startAngle
        if (sweep && sweepAngle < 0) sweepAngle += 2 * PI
        if (!sweep && sweepAngle > 0) sweepAngle -= 2 * PI

        // Cubic pieces of at most 90 degrees each, mapped from the unit circle onto the ellipse.
        val pieces = ceil(abs(sweepAngle) / (PI / 2)).toInt().coerceAtLeast(1)
        val step = sweepAngle / pieces
        val k = 4.0 / 3.0 * tan(step / 4)
        fun mapX(ux: Double, uy: Double) = (cx + cosPhi * radiusX * ux - sinPhi * radiusY * uy).toFloat()
        fun mapY(ux: Double, uy: Double) = (cy + sinPhi * radiusX * ux + cosPhi * radiusY * uy).toFloat()
        var angle = startAngle
        for (piece in 0 until pieces) {
            val next = angle + step
            val c1x = cos(angle) - k * sin(angle)
            val c1y = sin(angle) + k * cos(angle)
            val c2x = cos(next) + k * sin(next)
            val c2y = sin(next) - k * cos(next)
            cubicTo(mapX(c1x, c1y), mapY(c1x, c1y), mapX(c2x, c2y), mapY(c2x, c2y), mapX(cos(next), sin(next)), mapY(cos(next), sin(next)))
            angle = next
        }
    }
}
