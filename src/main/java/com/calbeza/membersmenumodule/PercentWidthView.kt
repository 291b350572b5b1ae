package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.createLayout

internal class PercentWidthView(context: Context) : LayoutView(context) {

    override fun onFirstAttach() {
        layout = createLayout()
        // Full screen width; it adds no children of its own.
        percentWidth = ScreenMetrics.fullWidth
    }
}
