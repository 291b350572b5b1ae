package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.verticalStack

import android.content.Context
import com.calbeza.gen6.ui.ScreenMetrics

/**
 * Full-width switcher label that lays itself out once a stem is set.
 */
class CompactLateralSwitcher(context: Context) : ClassificationLabel(context) {

    override fun onFirstAttach() {
        // Without a stem at first attach, no layout or text is set up.
        stem ?: return

        // 25 padding above and 14 below.
        layout = verticalStack(topMargin = 25f, bottomMargin = 14f)
        percentWidth = ScreenMetrics.fullWidthPercent()
        // Text is filled only after the layout and width are set.
        updateText()
    }

}
