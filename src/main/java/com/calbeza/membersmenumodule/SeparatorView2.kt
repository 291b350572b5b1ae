/*
 * Full-width spacer whose layout is set on first attach to a vertical stack with a 2 top margin
 * and a 5 bottom margin.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.verticalStack
import android.content.Context
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics

class SeparatorView2(context: Context) : LayoutView(context) {

    override fun onFirstAttach() {
        percentWidth = ScreenMetrics.fullWidth

        layout = verticalStack(topMargin = 2f, bottomMargin = 5f)
    }
}
