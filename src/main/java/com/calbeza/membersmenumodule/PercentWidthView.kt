/*
 * Plain container that spans the full screen width and stacks its children vertically, with no
 * content or drawing of its own.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics

internal class PercentWidthView(context: Context) : LayoutView(context) {

    override fun onFirstAttach() {
        layout = verticalStack()
        percentWidth = ScreenMetrics.fullWidth
    }
}
