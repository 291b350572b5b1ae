/*
 * A text tab that sizes itself to its text plus 25 units and reports taps to its listener. Style
 * changes and text transforms clear widthMeasured so that the next child update measures again.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.StemTextView2
import com.calbeza.gen6.ui.Tap
import com.calbeza.gen6.util.ModuleId

class MembersMenuItem4(context: Context) : StemTextView2(context), MembersMenuSelectable {
    override var padding: Float = 0f
    override var topicId: String = ""
    override var delegate: MembersMenuItemListener? = null
    override var tapHandler: ((Tap) -> Unit)? = {
        delegate?.onItemSelected(this)
    }

    private var widthMeasured = false
    override fun onFirstAttach() {
        moduleName = ModuleId.MembersMenuModule
        super.onFirstAttach()

        stemAttributeName = ComponentRegistry.textAttribute
        applyDefaultStyle()
        // Returns the text unchanged; it only marks the width for remeasuring.
        transformBy = {
            widthMeasured = false
            it
        }
        autosizeToTextWidth = true
    }

    override fun applyDefaultStyle() {
        textFormat = MembersMenuBar.defaultStyle
        widthMeasured = false
        requestChildUpdate()
    }

    override fun applySelectedStyle() {
        textFormat = MembersMenuBar.boldStyle
        widthMeasured = false
        requestChildUpdate()
    }

    /**
     * Measures once after each change: text 60 wide gives width 85 and padding 12.5, and the bar
     * uses that padding to fit the indicator under the text.
     */
    override fun onChildrenUpdate() {
        super.onChildrenUpdate()
        if (widthMeasured) return
        widthMeasured = true

        val textSize = ComponentView.divideByDensity(label.paint.measureText(text ?: ""))

        width = textSize + 25f
        padding = (width - textSize) / 2
    }
}
