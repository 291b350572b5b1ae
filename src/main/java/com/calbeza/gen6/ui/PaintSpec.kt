package com.calbeza.gen6.ui

import android.graphics.Paint

// Set of properties used to set up a paint configuration. This
// provides a sort of hierarchy that allows paint specs to inherit
// and override parent values where appropriate
class PaintSpec(
    var fill: FillStyle? = null,
    var stroke: StrokeStyle? = null
) {
    /**
     * Any fill color or gradient gives FILL, or FILL_AND_STROKE if a stroke color is also set. A
     * spec with neither falls back to STROKE.
     */
    val style: Paint.Style
        get() = when {
            (fill?.color != null || fill?.gradient != null) && stroke?.color != null
                -> Paint.Style.FILL_AND_STROKE
            (fill?.color != null || fill?.gradient != null)
                -> Paint.Style.FILL
            else
                -> Paint.Style.STROKE
        }

    var strokeWidth: Float = 1f

    /**
     * merge does not copy strokeWidth, so the merged spec starts at 1.
     */
    companion object {
        // Combine 'from' and 'into' into a new spec
        fun merge(from: PaintSpec, into: PaintSpec): PaintSpec = PaintSpec(
            FillStyle.merge(from.fill, into.fill),
            StrokeStyle.merge(from.stroke, into.stroke)
        )
    }
}
