/*
 * Holds optional stroke attributes, so a style can set only some of them and inherit the others.
 */
package com.calbeza.gen6.ui

import android.graphics.Paint

class StrokeStyle(
    var color: Color2? = null,
    var width: Float? = null,
    var lineCap: Paint.Cap? = null,
    var lineJoin: Paint.Join? = null,
    var opacity: Float? = null
) {
    companion object {
        /**
         * Fields set on into win, and its null fields fill from from. If either side is null, the
         * other is returned as is. For example, into with width 2 over from with width 4 and color
         * c gives width 2 and color c.
         */
        fun merge(from: StrokeStyle?, into: StrokeStyle?): StrokeStyle? {
            if (from == null) return into
            if (into == null) return from

            return StrokeStyle(
                color = into.color ?: from.color,
                width = into.width ?: from.width,
                lineCap = into.lineCap ?: from.lineCap,
                lineJoin = into.lineJoin ?: from.lineJoin,
                opacity = into.opacity ?: from.opacity
            )
        }
    }
}
