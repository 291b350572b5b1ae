/*
 * Single-line text block that shows paragraphText in the bold left style at full screen width.
 */
package com.calbeza.formlib

import android.content.Context
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.SingleLineTextView
import kotlin.math.min

open class ParagraphBlock(context: Context) : SingleLineTextView(context){

    var paragraphText: String? = null
    var fieldId: String? = null
    var displayUnder: Boolean = true

    override fun onFirstAttach() {
        super.onFirstAttach()
        // The text is copied only once, at first attach, so paragraphText must be set before then.
        text = paragraphText
        textFormat = TextStyles.boldLeftStyle
        autosizeToTextHeight = true
        percentWidth = ScreenMetrics.fullWidthPercent
    }

    // Width is capped at the text style's maximum width
    override var width: Float
        get() = super.width
        set(value) {
            // A null maxWidth leaves the value unchanged; with a maxWidth of 300, a width of 400
            // becomes 300.
            super.width = min(value, maxWidth ?: value)
        }
}
