/*
 * Sizes and draws a painter inside a layout node. The four intrinsic queries and measure all go
 * through computeScaledSize, which clamps the painter's size to the incoming constraints and, when
 * sizeToIntrinsics is on and the painter reports a usable size, rescales it through contentScale.
 * draw repeats the same scaling against the canvas size, aligns the result, shifts the canvas
 * there and draws the painter. It then restores the shift before drawing the content.
 */
package painter

import app.density.viewHistoryEnabled.Constraints
import ui.constraints.ConstraintsFactory
import ui.core.Alignment
import ui.core.Dispatcher
import ui.geometry.PackedSize
import ui.geometry.SizePacking
import ui.graphics.ColorFilter
import ui.graphics.painter.Painter
import ui.layout.ContentScale
import ui.layout.IntrinsicMeasurable
import ui.layout.MeasureResult
import ui.layout.MeasureScope
import ui.layout.Measurable
import ui.node.DrawModifier
import ui.node.DrawScope
import ui.node.IntrinsicMeasureScope
import ui.node.LayoutModifier
import ui.packing.IntPacking
import ui.scale.ScaleFactors

class PainterModifier : Dispatcher.Node(
    ), DrawModifier, LayoutModifier {
    /**
     * Read by needsIntrinsicSize, computeScaledSize and draw, so it must be assigned before the
     * first intrinsic query, measure or draw.
     */
    lateinit var painter: Painter
    /**
     * When false, needsIntrinsicSize is false, so computeScaledSize only clamps to the constraints
     * and the intrinsic queries defer to the wrapped measurable.
     */
    var sizeToIntrinsics: Boolean = false
    lateinit var alignment: Alignment
    lateinit var contentScale: ContentScale
    /**
     * Passed unchanged to painter.draw; the 0.0f default is not adjusted here.
     */
    var alpha: Float = 0.0f
    /**
     * Null is forwarded to painter.draw as is.
     */
    var colorFilter: ColorFilter? = null

    override val isCacheable: Boolean
        get() = false

    /**
     * Answers with the larger of the painter-scaled extent and the child's own, so the painter
     * size acts as a floor; without intrinsic sizing the child decides alone.
     */
    override fun minIntrinsicWidth(scope: IntrinsicMeasureScope, measurable: IntrinsicMeasurable, height: Int): Int {
        return if (needsIntrinsicSize) {
            val constraints = ConstraintsFactory.zeroMinOf(0, height, 7)
            val minSize = computeScaledSize(constraints)
            maxOf(Constraints.maxWidth(minSize), measurable.minIntrinsicWidth(height))
        } else {
            measurable.minIntrinsicWidth(height)
        }
    }

    /**
     * Mirrors minIntrinsicWidth on the other axis, reading maxHeight from the scaled constraints.
     */
    override fun minIntrinsicHeight(scope: IntrinsicMeasureScope, measurable: IntrinsicMeasurable, height: Int): Int {
        return if (needsIntrinsicSize) {
            val constraints = ConstraintsFactory.zeroMinOf(height, 0, 13)
            val minSize = computeScaledSize(constraints)
            maxOf(Constraints.maxHeight(minSize), measurable.minIntrinsicHeight(height))
        } else {
            measurable.minIntrinsicHeight(height)
        }
    }

    /**
     * Same scaling as the min variant; only the child query differs.
     */
    override fun maxIntrinsicWidth(scope: IntrinsicMeasureScope, measurable: IntrinsicMeasurable, height: Int): Int {
        return if (needsIntrinsicSize) {
            val constraints = ConstraintsFactory.zeroMinOf(0, height, 7)
            val minSize = computeScaledSize(constraints)
            maxOf(Constraints.maxWidth(minSize), measurable.maxIntrinsicWidth(height))
        } else {
            measurable.maxIntrinsicWidth(height)
        }
    }

    /**
     * Same scaling as minIntrinsicHeight; only the child query differs.
     */
    override fun maxIntrinsicHeight(scope: IntrinsicMeasureScope, measurable: IntrinsicMeasurable, height: Int): Int {
        return if (needsIntrinsicSize) {
            val constraints = ConstraintsFactory.zeroMinOf(height, 0, 13)
            val minSize = computeScaledSize(constraints)
            maxOf(Constraints.maxHeight(minSize), measurable.maxIntrinsicHeight(height))
        } else {
            measurable.maxIntrinsicHeight(height)
        }
    }

    /**
     * The child is measured against the painter-derived constraints and placed unshifted, and the
     * layout takes the child's measured size.
     */
    override fun measure(measureScope: MeasureScope, measurable: Measurable, constraints: Long): MeasureResult {
        val placeable = measurable.measure(computeScaledSize(constraints))
        return measureScope.layout(placeable.width, placeable.height) {
            placeable.place(0, 0)
        }
    }

    override fun draw(scope: DrawScope) {
        // Infinite, NaN or special components of the painter's size fall back to the matching
        // canvas component, so an unbounded source on a 100x50 canvas is treated as 100x50.
        val srcSize = painter.intrinsicSize
        val canvasScope = scope.canvasScope
        val outerSize = canvasScope.size
        val srcSizePacked = SizePacking.pack(
            if (hasFiniteHeight(srcSize)) PackedSize.height(srcSize) else PackedSize.height(outerSize),
            if (hasFiniteWidth(srcSize)) PackedSize.width(srcSize) else PackedSize.width(outerSize)
        )

        // A zero canvas side yields a 0L size without asking contentScale for a factor.
        val scaledSize = if (PackedSize.height(outerSize) == 0.0f || PackedSize.width(outerSize) == 0.0f) {
            0L
        } else {
            ScaleFactors.times(srcSizePacked, contentScale.computeScaleFactor(srcSizePacked, outerSize))
        }

        // Both sizes are rounded to whole pixels before alignment, so the origin below is always
        // integral.
        val alignOrigin = alignment.align(
            IntPacking.pack(Math.round(PackedSize.height(scaledSize)), Math.round(PackedSize.width(scaledSize))),
            IntPacking.pack(Math.round(PackedSize.height(outerSize)), Math.round(PackedSize.width(outerSize))),
            scope.layoutDirection
        )
        // The aligned offset packs x in the high and y in the low 32 bits
        val originX = (alignOrigin shr 32).toInt().toFloat()
        // Converting the masked low bits with toInt restores the sign, so 0xFFFFFFFF becomes -1;
        // the arithmetic shr above keeps the sign of x in the same way.
        val originY = (alignOrigin and 0xffffffffL).toInt().toFloat()

        // Shifting the canvas lets painter.draw work from its own origin.
        canvasScope.drawContext.transform.translate(originX, originY)
        try {
            painter.draw(scope, scaledSize, alpha, colorFilter)
        } finally {
            // Undoing the shift in finally restores the transform even if painter.draw throws, so
            // drawContent and later nodes draw at the unshifted origin.
            canvasScope.drawContext.transform.translate(-originX, -originY)
        }
        // Content is drawn after the painter, so it appears on top.
        scope.drawContent()
    }

    // Packed size with both components NaN
    val needsIntrinsicSize: Boolean
        get() = sizeToIntrinsics && painter.intrinsicSize != 9205357640488583168L

    /**
     * Returns constraints for the child: either the incoming fixed ones, or constraints bounded by
     * the painter's size scaled into them, with each step clamped to the incoming range.
     */
    fun computeScaledSize(constraints: Long): Long {
        val fixedWidth = Constraints.hasBoundedWidth(constraints) && Constraints.hasFixedWidth(constraints)
        val fixedHeight = Constraints.hasBoundedHeight(constraints) && Constraints.hasFixedHeight(constraints)

        // Without intrinsic sizing, a fixed width alone is enough to keep the incoming
        // constraints; with it, both sides must be fixed.
        val ignoreFixedWidth = !needsIntrinsicSize && fixedWidth

        // Fixed incoming constraints are returned with their minimums raised
        if (ignoreFixedWidth || (fixedWidth && fixedHeight)) return Constraints.copy(
            constraints,
            Constraints.maxWidth(constraints),
            0,
            Constraints.maxHeight(constraints),
            0,
            10
        )

        val currentSize = painter.intrinsicSize
        // Unusable painter components fall back to the constraint maximum, so an unbounded painter
        // fills the available space.
        val intrinsicWidth = if (hasFiniteHeight(currentSize)) Math.round(PackedSize.height(currentSize))
            else Constraints.maxWidth(constraints)
        val intrinsicHeight = if (hasFiniteWidth(currentSize)) Math.round(PackedSize.width(currentSize))
            else Constraints.maxHeight(constraints)

        // Clamping keeps the starting size inside the incoming range: an intrinsic 300 against a
        // max of 200 becomes 200.
        val constrainedWidth = ConstraintsFactory.constrainWidth(intrinsicWidth, constraints)
        val constrainedHeight = ConstraintsFactory.constrainHeight(intrinsicHeight, constraints)
        var scaledSize = SizePacking.pack(constrainedWidth.toFloat(), constrainedHeight.toFloat())

        // Scale the painter's own size into the constrained size through the content scale
        if (needsIntrinsicSize) {
            // Usable painter components are kept and the rest are taken from the clamped size, so
            // contentScale compares the painter's own size against the space it may use.
            val intrinsicSize = SizePacking.pack(
                if (!hasFiniteHeight(painter.intrinsicSize)) PackedSize.height(scaledSize)
                else PackedSize.height(painter.intrinsicSize),
                if (!hasFiniteWidth(painter.intrinsicSize)) PackedSize.width(scaledSize)
                else PackedSize.width(painter.intrinsicSize)
            )

            // A zero side skips the scale factor and yields 0L, which the final step still passes
            // through constrainWidth and constrainHeight.
            scaledSize = if (PackedSize.height(scaledSize) == 0.0f || PackedSize.width(scaledSize) == 0.0f) {
                0L
            } else {
                ScaleFactors.times(intrinsicSize, contentScale.computeScaleFactor(intrinsicSize, scaledSize))
            }
        }

        // The scaled size is rounded and clamped once more because contentScale can push it
        // outside the incoming range.
        return Constraints.copy(
            constraints,
            ConstraintsFactory.constrainWidth(Math.round(PackedSize.height(scaledSize)), constraints),
            0,
            ConstraintsFactory.constrainHeight(Math.round(PackedSize.width(scaledSize)), constraints),
            0,
            10
        )
    }

    override fun toString(): String =
        "PainterModifier(painter=$painter, sizeToIntrinsics=$sizeToIntrinsics, alignment=$alignment, " +
                "alpha=$alpha, colorFilter=$colorFilter)"

    companion object {
        @JvmStatic
        fun hasFiniteWidth(size: Long): Boolean {
            // The special packed constant and any infinite or NaN component both count as not
            // finite; hasFiniteHeight applies the same rule to the other component.
            if (!PackedSize.matches(size, 9205357640488583168L)) {
                val width = PackedSize.width(size)
                if (!width.isInfinite() && !width.isNaN()) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun hasFiniteHeight(size: Long): Boolean {
            if (!PackedSize.matches(size, 9205357640488583168L)) {
                val height = PackedSize.height(size)
                if (!height.isInfinite() && !height.isNaN()) {
                    return true
                }
            }
            return false
        }
    }
}
