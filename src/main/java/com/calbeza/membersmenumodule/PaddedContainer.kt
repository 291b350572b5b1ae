/*
 * A full-width vertical stack container with a 15 bottom margin, set up the first time it is
 * attached.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics

internal class PaddedContainer(context: Context) : LayoutView(context) {
    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.getFullWidth()
        layout = verticalStack(bottomMargin = 15f)
    }
}
