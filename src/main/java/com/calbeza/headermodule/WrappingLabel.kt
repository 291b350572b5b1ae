package com.calbeza.headermodule

import android.content.Context
import com.calbeza.gen6.ui.AttributedTextField
import kotlin.math.max
import kotlin.math.min

open class WrappingLabel(context: Context) : AttributedTextField(context) {

    final override fun onChildrenUpdate() {

        // Widths here include 20 of padding and are capped at 96. Text 50 wide gives width 70.
        // Text 90 wide gives 110, which is over the cap and wraps below.
        val textWidth = getTextStyle().width + 20f
        width = min(textWidth, 96f)
        height = 30f

        //If the text cannot fit on a single line, wrap it to a second line. The padding and height increases/decreases to match the text and contain it
        if (textWidth > 96f) {
            label.isSingleLine = false
            label.maxLines = 2
            width += 20f
            // A wrapped label is 116 wide. Its height grows past 30 only when the text is taller
            // than 38.
            height = max(30f, getTextStyle().height - 8f)
        }
    }
}
