/*
 * Sets a TextView's typeface, and applies a style only when the style is nonzero.
 */
package com.calbeza.gen6.ui

import android.graphics.Typeface
import android.widget.TextView

fun TextView.setTypefaceWithStyle(typeface: Typeface?, style: Int) {
    when (style) {
        0 -> this.typeface = typeface
        else -> setTypeface(typeface, style)
    }
}
