package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.paddedLayout

internal class PaddedContainer(context: Context) : LayoutView(context) {
    override fun onFirstAttach() {
        // Spans the full screen width and adds 15 below its content.
        percentWidth = ScreenMetrics.getFullWidth()
        layout = paddedLayout(bottom = 15f)
    }
}
