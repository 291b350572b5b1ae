package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.layoutStackOffset

class SeparatorView2(context: Context) : LayoutView(context) {

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.fullWidth

        // This gives 2 above and 5 below, so the gap is not symmetric.
        layout = layoutStackOffset(
            topOffset = 2f,
            bottomOffset = 5f
        )
    }
}
