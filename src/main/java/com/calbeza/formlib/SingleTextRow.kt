/*
 * Row 20 units tall at full screen width holding one bold left-aligned label bound to the row's
 * stem.
 */
package com.calbeza.formlib

import android.content.Context
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.StemTextView
import com.calbeza.gen6.ui.StemView

class SingleTextRow(context: Context):StemView(context){
    private val label = StemTextView(context)

    override fun onFirstAttach() {
        height = 20f
        percentWidth = ScreenMetrics.fullWidthPercent

        label.apply { stem = this@SingleTextRow.stem; autosizeToTextHeight = true; textFormat = TextStyles.boldLeftStyle }
        addChild(label)
    }

    /**
     * Keeps the label as wide as the row whenever children update.
     */
    override fun onChildrenUpdate() {
        label.width = width
    }
}
