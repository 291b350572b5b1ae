package com.calbeza.gen6.ui

import android.content.Context
import android.widget.TextView
import kotlin.math.ceil

open class SingleLineTextView(context: Context) : AutosizeTextView(context) {
    var numberOfLines = Int.MAX_VALUE
        set(value) {
            if (value == field) return
            field = value
            firstMeasure = true
            requestChildUpdate()
        }

    override val label: TextView = TextView(context).apply { isSingleLine = numberOfLines == 1 }
    private var firstMeasure = true
    private var overflowing = true

    /**
     * Text width is converted to density-independent units before comparing with width. While the
     * text overflows, numberOfLines applies. Once it fits, the label goes back to one line. Either
     * change measures the text again.
     */
    override fun onChildrenUpdate() {
        val textWidth = label.paint.measureText(text)
        val convertedTextWidth = ceil(ComponentView.divideByDensity(textWidth))

        val wasOverflowing = overflowing
        overflowing = convertedTextWidth > width

        // The label is changed only on a fit/overflow transition, on the first pass or after
        // numberOfLines changes, so repeated passes leave it alone.
        if (overflowing && (overflowing != wasOverflowing || firstMeasure)) {
            label.isSingleLine = numberOfLines == 1
            label.maxLines = numberOfLines
            validateSize = true
        } else if (overflowing != wasOverflowing) {
            label.isSingleLine = true
            label.maxLines = 1
            validateSize = true
        }

        firstMeasure = false
        super.onChildrenUpdate()
    }
}
