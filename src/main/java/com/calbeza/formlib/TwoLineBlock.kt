/*
 * Vertical stack of two auto-sized text views showing firstLineText above secondLineText, both in
 * the bold left style.
 */
package com.calbeza.formlib

import android.content.Context
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.verticalStack

open class TwoLineBlock(context: Context) : LayoutView(context) {

    var firstLineText: String? = null
    var secondLineText: String? = null
    var fieldId: String? = null
    var displayUnder: Boolean = true

    override fun onFirstAttach() {
        layout = verticalStack()

        // Both texts are copied into new views at first attach and no reference is kept, so the
        // texts must be set before then.
        AutosizeTextView(context).apply {
            text = firstLineText
            textFormat = TextStyles.boldLeftStyle
            autosizeToTextWidth = true
            autosizeToTextHeight = true
        }.also { addChild(it) }

        AutosizeTextView(context).apply {
            text = secondLineText
            textFormat = TextStyles.boldLeftStyle
            autosizeToTextWidth = true
            autosizeToTextHeight = true
        }.also { addChild(it) }

    }

}
