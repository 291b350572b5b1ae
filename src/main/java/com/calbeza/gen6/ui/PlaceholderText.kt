/*
 * Builds hint text whose whole length carries a single FormatSpan holding the given text style.
 */
package com.calbeza.gen6.ui

import android.text.Spannable
import android.text.SpannableString

internal class PlaceholderText(text: CharSequence, format: TextStyle) : SpannableString(text) {
    init {
        setSpan(FormatSpan(format), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }
}
