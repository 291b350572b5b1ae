/*
 * A fixed-width view that stacks two auto-sizing text labels vertically, and both labels share one
 * text style. Sizes, layout and children are set up in onFirstAttach.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.ui.AutosizeTextView
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.TextStyle

internal class LateralSwitcherItem(context: Context) : LayoutView(context) {
    private val topLabel = AutosizeTextView(context)
    private val bottomLabel = AutosizeTextView(context)
    var textFormat: TextStyle = ScoresSwitcher.boldCenterFormat
        set(value) {
            // The equality check skips redundant restyling. Before attach the labels still receive
            // the current value in onFirstAttach.
            if (field == value) return
            field = value
            topLabel.textFormat = value
            bottomLabel.textFormat = value
        }

    var index: Int? = null
    var callback: SplitScoreView? = null

    override fun onFirstAttach() {
        width = 20f
        layout = verticalStack(2f)
        topLabel.width = 20f
        topLabel.height = 18f
        topLabel.textFormat = textFormat
        bottomLabel.width = 20f
        bottomLabel.height = 18f
        bottomLabel.textFormat = textFormat
        addChild(topLabel)
        addChild(bottomLabel)
    }

    /**
     * Safe to call before attach, since both labels exist from construction and only their text
     * changes.
     */
    fun setLabels(top: String, bottom: String) {
        topLabel.text = top
        bottomLabel.text = bottom
    }
}
