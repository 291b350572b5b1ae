/*
 * Lays out its children in a full-width vertical stack with a top margin of 4, set up on first
 * attach.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics

internal class MembersMenuSpacer(context: Context) : LayoutView(context) {
    override fun onFirstAttach() {
        layout = verticalStack(topMargin = 4f)
        percentWidth = ScreenMetrics.fullPercent
    }
}
