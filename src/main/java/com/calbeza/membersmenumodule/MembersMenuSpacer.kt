package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.marginLayout

private class MembersMenuSpacer(context: Context) : LayoutView(context) {
    override fun onFirstAttach() {
        // Only a top margin is set, so the spacer adds 4 above itself and nothing below.
        layout = marginLayout(
            marginTop = 4f
        )
        percentWidth = ScreenMetrics.fullPercent
    }
}
