/*
 * Shows a 35-unit-high subheading with a checkmark icon and a bold label placed 38 units in. The
 * item's width is the label's width plus that offset.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.ComponentView

internal class SubheadingItem(context: Context) : ComponentView(context) {

    var text = ""

    private var label = AutosizeTextView(context)
    private val icon = CheckmarkIcon(context)

    override fun onFirstAttach() {
        markTransparent()
        height = 35f
        // text must be set before first attach; if it is empty then, neither child is added,
        // though onChildrenUpdate still sizes the unshown label.
        if(text.isNotEmpty()) {
            addChild(icon)
            addChild(label)
        }
    }

    override fun onChildrenUpdate() {
        label.run {
            x = 38f
            text = this@SubheadingItem.text
            textFormat = MembersMenuFooterView.boldLeftStyle
            height = 23f
            autosizeToTextWidth = true
        }
        // For example, a 100-wide label gives a 138-wide item.
        width = label.width + 38f
    }
}
