/*
 * Adds chainable Paint helpers that set the fill or stroke style and the color in place, then
 * return the same Paint.
 */
package com.calbeza.gen6.ui

import android.graphics.Paint

val TRANSPARENT = Color2(0 ,0f)

fun Paint.applyFill(color: Color2): Paint = apply {
    style = Paint.Style.FILL
    setColor(color.argb)
}

fun Paint.applyStroke(color: Color2, width: Float): Paint = apply {
    style = Paint.Style.STROKE
    strokeWidth = width
    setColor(color.argb)
}
