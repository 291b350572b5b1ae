/*
 * A horizontal layout that takes the screen's full percent width on first attach and uses a
 * horizontal fill with setsWidth enabled.
 */
package com.calbeza.lateralswitcher

import com.calbeza.gen6.ui.horizontalFill

import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics

/**
 * Layout that uses percentWidth for sizing.
 */
internal class PercentWidthLayout(context: Context) : LayoutView(context) {
    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.fullPercentWidth()
        layout = horizontalFill(setsWidth = true)
    }
}
