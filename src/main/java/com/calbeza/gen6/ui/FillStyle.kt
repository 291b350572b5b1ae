/*
 * Holds optional fill attributes in which a solid color and a gradient exclude each other: setting
 * either one to non-null clears the other. merge combines two styles field by field.
 */
package com.calbeza.gen6.ui

import android.graphics.Path

class FillStyle(
    color: Color2? = null,
    rule: android.graphics.Path.FillType? = null,
    opacity: Float? = null,
    gradient: LinearGradient2? = null
) {

    var color : Color2? = null
        set(value) { if (field == value) return; field = value; if (value != null) { gradient = null }}
    var fillRule : Path.FillType? = null
    var opacity : Float? = null
    var gradient : LinearGradient2? = null
        set(value) { if (field == value) return; field = value; if (value != null) { color = null }}

    /**
     * Color is assigned before gradient, so if both are passed non-null, the gradient wins and
     * color ends up null.
     */
    init {
        this.color = color
        this.fillRule = rule
        this.opacity = opacity
        this.gradient = gradient
    }

    companion object {
        /* merge from into into, where values set on into take precedence */
        fun merge(from: FillStyle?, into: FillStyle?): FillStyle? {
            if (from == null) return into
            if (into == null) return from
            // Example: into has only a color and from has a gradient, so the result keeps into's
            // color with no gradient, because a set color on into blocks from's gradient.
            return FillStyle(
                into.color ?: from.color,
                into.fillRule ?: from.fillRule,
                into.opacity ?: from.opacity,
                into.gradient ?: if (into.color == null) from.gradient else null,
            )
        }
    }
}
