/*
 * Lays out a section as a full-width vertical stack with a 15 bottom margin, setting both when
 * first attached rather than at construction.
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.verticalStack

internal class MembersMenuSection2(context: Context) : LayoutView(context) {
    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.fullWidthPercent()

        layout = verticalStack(bottomMargin = 15f)
    }
}
