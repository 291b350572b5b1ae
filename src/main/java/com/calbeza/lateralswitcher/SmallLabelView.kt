/*
 * Small stem text label, 10 high, whose width fits its text, using the score header's small left
 * style.
 */
package com.calbeza.lateralswitcher

import android.content.Context
import com.calbeza.gen6.ui.StemTextView

class SmallLabelView: StemTextView {
    constructor(context: Context): super(context)

    override fun onFirstAttach() {
        height = 10f
        autosizeToTextWidth = true
        textFormat = ScoreHeaderView.smallLeftStyle
        super.onFirstAttach()
    }
}
