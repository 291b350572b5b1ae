/*
 * Shows two stacked text labels in a 50-unit-tall row, with 15 units of spacing between them, both
 * bound to the row's stem.
 */
package com.calbeza.formlib

import android.content.Context
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.StemView
import com.calbeza.gen6.ui.verticalStack

class DualTextRow(context: Context) : StemView(context) {

    private val container = LayoutView(context)
    private val label1 = StemTextView(context)
    private val label2 = StemTextView(context)

    override fun onFirstAttach() {
        height = 50f

        container.layout = verticalStack(15f)

        label1.apply { stem = this@DualTextRow.stem; autosizeToTextHeight = true; textFormat = TextStyles.regularCenterStyle }
        // Only the second label sets stemAttributeName, so the first label reads its own default
        // attribute from the same stem.
        label2.apply { stem = this@DualTextRow.stem; autosizeToTextHeight = true; textFormat = TextStyles.heavyCenterStyle; stemAttributeName = ComponentRegistry.secondaryText }
        container.addChild(label1)
        container.addChild(label2)
        addChild(container)
    }

    /**
     * Copies the row's width to the container and both labels whenever children update, so the
     * centered text spans the full row.
     */
    override fun onChildrenUpdate() {
        container.width = width
        label1.width = width
        label2.width = width
    }

}
