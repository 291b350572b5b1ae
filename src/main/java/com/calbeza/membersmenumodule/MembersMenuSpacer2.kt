package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.paddedLayout

internal class MembersMenuSpacer2(context: Context) : LayoutView(context) {
    override fun onFirstAttach() {
        // Adds 4 above and 14 below across the full screen width.
        layout = paddedLayout(top = 4f, bottom = 14f)
        percentWidth = ScreenMetrics.getFullWidth()
    }
}
