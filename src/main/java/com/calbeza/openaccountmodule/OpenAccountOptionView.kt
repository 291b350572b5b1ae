/*
 * A tappable option row that stacks a caption line and, when container is true, a hint line
 * showing addressesAmount, then reports taps to the delegate with optionID and container. The
 * fields must be set before first attach, because the children are built from them at that point
 * and later changes don't reach them.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.verticalStackEqual
import com.calbeza.gen6.ui.withAfterCallback

class OpenAccountOptionView(context: Context): LayoutView(context) {

    var text: String = ""
    var descriptionText: String = ""
    var container = false
    var addressesAmount: String = ""
    var delegate: OpenAccountOptionDelegate? = null
    var optionID: String = ""

    private fun notifyDelegate() {
        delegate?.onOptionSelected(optionID, container)
    }

    private fun applyCompactHeight() {
        height = 45f
    }

    override fun onFirstAttach() {
        // After each vertical stack layout the row height is forced back to 45, whatever the text
        // needs.
        layout = withAfterCallback(verticalStackEqual(), ::applyCompactHeight)

        percentWidth = ScreenMetrics.fullWidthPercent

        AutosizeTextView(context).also {
            it.autosizeToTextHeight = true
            it.textFormat = OpenAccountView2.captionStyle
            it.percentWidth = ScreenMetrics.fullWidthPercent
            // Every "¬" is removed from the caption before it is shown.
            it.text = text.replace("¬", "")
            addChild(it)
        }

        if (container) {

            AutosizeTextView(context).also {
                it.autosizeToTextHeight = true
                it.textFormat = OpenAccountView2.smallHintStyle
                it.percentWidth = ScreenMetrics.fullWidthPercent
                it.text = addressesAmount
                addChild(it)
            }
        }
        tapHandler = {
            notifyDelegate()
        }
    }
}
