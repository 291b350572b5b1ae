package com.calbeza.gen6.ui

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

// Applies a TextStyle's typeface, scaled text size, colour and alignment
// to the paint used for measuring and drawing text.
internal class FormatSpan(private val format: TextStyle) : MetricAffectingSpan() {
    /**
     * Measuring and drawing both run this, so the laid-out size matches the drawn text. Size is
     * font scale times scale2, e.g. 14 × 2 = 28.
     */
    private fun applyFormat(paint: TextPaint) {
        // Apply font theme typeface
        paint.typeface = format.font.typeface

        // Apply font size multiplied by the layout scale
        paint.textSize = format.font.size * ComponentView.scale2

        // Applies text color
        paint.color = format.color.argb

        // Only right maps to RIGHT; any other alignment is drawn LEFT.
        when (format.alignment) {
            Gravity.left -> paint.textAlign = Paint.Align.LEFT
            Gravity.right -> paint.textAlign = Paint.Align.RIGHT
            else ->  paint.textAlign = Paint.Align.LEFT
        }
    }

    // Called when span needs to update text drawing state
    override fun updateDrawState(ds: TextPaint) = applyFormat(ds)

    // Called when span needs to affect text measurement/layout
    override fun updateMeasureState(paint: TextPaint) = applyFormat(paint)

}
